/*
 * Contact picker, multi- or single-select, that returns the chosen contacts to its caller.
 * onCreate reads the preselection and mode from the intent, registers a refresh receiver, and
 * loads stored users into the sorted contacts list, which goes to a ContactsLoadTask. fillData
 * binds the grouped rows and section positions to the list. Checks in the list arrive through
 * onSelectChanged, which keeps selectedContacts2 and the chips in selectedContainer in step, and
 * updateSelectedCount labels the confirm button. Confirming, or a qualifying result from a child
 * screen, finishes with result code 200 and the selection under "selectedContacts".
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.adapter.PinnedHeaderAdapter;
import com.pelvara.oa.adapter.SelectedChangeListener;
import com.pelvara.oa.approval.element.event.ContactsSelectedEvent;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ContactComparator;
import com.pelvara.oa.util.ImageNameHelper;
import com.pelvara.oa.util.ImageNameHelper.ImageType;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录(复选)
 * 
 */
public class ContactBookCheckableActivity extends BaseContactBookActivity implements View.OnClickListener,
        SelectedChangeListener {

    protected LinearLayout bottomBar;

    protected HorizontalScrollView selectedScrollView;

    /**
     * 是否多选类型,默认可以多选
     */
    protected boolean multiSelect = true;

    /**
     * 已选联系人的容器
     */
    protected LinearLayout selectedContainer;

    /**
     * 确定按钮
     */
    protected TextView confirmButton;

    /**
     * When non-empty, confirming also posts a ContactsSelectedEvent under this key, in addition to
     * setting the activity result.
     */
    public String eventKey;

    /**
     * 选中人的列表
     */
    public ArrayList<ContactsModel> selectedContacts2 = new ArrayList<ContactsModel>();

    /**
     * One shared listener for every chip added by addSelectedView.
     */
    private View.OnClickListener itemClickListener = new SelectedViewClickListener(this);

    /**
     * Runs the delayed scroll of the selected strip queued by addSelectedView.
     */
    protected Handler scrollHandler = new ScrollHandler(this);

    /**
     * 接收本地通讯录刷新广播
     */
    private BroadcastReceiver refreshReceiver = new CheckableRefreshReceiver(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For these request and result combinations, the child screen's selection replaces the
        // local one, and the chips and adapter check marks are rebuilt from it.
        if ((requestCode == 4000
                || resultCode == 2
                || (requestCode == 4000 && data != null)
                || (requestCode == 5000 && data != null)
                || (requestCode == 1002 && resultCode == 1003))) {
            // Without extras nothing is replaced, and the count refresh below still runs.
            if(data!=null&&data.getExtras()!=null){
                selectedContacts2= (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
                refreshSelectedViews();
                adapter.setmSelectedUsers(selectedContacts2);
                adapter.notifyDataSetChanged();
            }
        }
        updateSelectedCount();
        // For result codes 201, 301 and 501, this screen finishes on the child's behalf. An empty
        // selection only shows a prompt and keeps this screen open; otherwise the selection is
        // passed on with result 200.
        if((resultCode == 201 || resultCode == 301 || resultCode == 501) && data != null){
            selectedContacts2= (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
            if(selectedContacts2.size() == 0){
                showToast(R.string.approval_msg_select_value);
            } else{
                Intent data1 = new Intent();
                Bundle extras = new Bundle();
                extras.putSerializable("selectedContacts", selectedContacts2);
                data1.putExtras(extras);
                setResult(200, data1);
                skipExitAnim = false;
                finish();
            }
        }
    };

    /**
     * 重新在列表中赋值(原始值)
     */
    protected synchronized void reloadContacts(boolean isAdmin) {
        // Same refill as loadContacts but without starting a ContactsLoadTask, so the displayed
        // rows are not rebuilt here. An empty result leaves contacts untouched.
        List<User> users;
        users = UserModel.getInstance(this).fetchFromDisk(isAdmin);

        List<ContactsModel> convertedContacts;
        convertedContacts = UserModel.getInstance(this).convertUserToConactact(users);

        if (convertedContacts != null && convertedContacts.size() > 0) {
            contacts.clear();
            contacts.addAll(convertedContacts);

            Collections.sort(contacts, new ContactComparator());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 接收值
        if (getIntent().getExtras() != null && getIntent().hasExtra("selectedContacts")) {
            // 设置已选联系人
            selectedContacts2 = (ArrayList<ContactsModel>) getIntent().getSerializableExtra(
                    "selectedContacts");
        }
        // Read before super.onCreate, ahead of any view setup that consults multiSelect. A missing
        // extra keeps the multi-select default.
        if (getIntent().hasExtra("_intent_select_type")) {
            multiSelect = getIntent().getBooleanExtra("_intent_select_type", true);
        }
        if (getIntent().hasExtra("_key")) {
            eventKey = getIntent().getStringExtra("_key");
        }

        // 注册频道接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvara.oa.action.refreshcontactsLOCAL");
        // Registered here and unregistered in onDestroy; the two calls must stay paired or
        // unregisterReceiver throws.
        registerReceiver(refreshReceiver, filter);
        super.onCreate(savedInstanceState);
        // 给联系人列表中的数据赋值
        loadContacts(isAdmin);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_contact_selectone_book);
    }

    /**
     * 给联系人列表中的数据赋值
     * @param isAdmin 是否是管理员
     */
    protected synchronized void loadContacts(boolean isAdmin) {
        // Synchronized like reloadContacts, so the two clear-and-fill passes over the shared
        // contacts list cannot interleave. With no converted users the list stays as it was and no
        // task starts.
        List<User> users;
        users = UserModel.getInstance(this).fetchFromDisk(isAdmin);

        List<ContactsModel> convertedContacts;
        convertedContacts = UserModel.getInstance(this).convertUserToConactact(users);

        if (convertedContacts != null && convertedContacts.size() > 0) {
            contacts.clear();
            contacts.addAll(convertedContacts);

            Collections.sort(contacts, new ContactComparator());
            ContactsLoadTask task = new ContactsLoadTask(this);
            task.execute(contacts);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The views are looked up before updateSelectedCount and refreshSelectedViews, which write
        // to confirmButton and selectedContainer.
        selectedScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        selectedContainer = findViewById(R.id.selectedContainer);
        confirmButton = findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);

        updateSelectedCount();
        refreshSelectedViews();
        this.showBackButton();
        this.setRightTextRes(android.R.string.cancel);
        this.touchBackButton(android.R.string.no);
        setBackClickListener(new BackClickListener(this));
        setRightVisibility(View.GONE);

        searchEdit.setOnTouchListener(new CheckableSearchTouchListener(this));

        bottomBar = findViewById(R.id.layout_bottomBar);
        if (!multiSelect) {
            bottomBar.setVisibility(View.GONE);
        }

    }

    /**
     * 刷新选中人员列表
     */
    protected void refreshSelectedViews() {
        // Rebuilds the chip row from scratch, one chip per selected contact in list order. A null
        // or empty selection leaves the row empty.
        selectedContainer.removeAllViews();
        if (selectedContacts2 != null && selectedContacts2.size() > 0) {
            for (int i = 0; i < selectedContacts2.size(); i++) {
                addSelectedView(selectedContacts2.get(i));
            }
        }
    }

    /**
     * 是否为单选
     * @return true or false
     */
    protected boolean isSingleSelect() {
        if (multiSelect) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The search watcher is attached here, after onCreate has set up searchEdit, and before
        // the base class's post-create step.
        searchEdit.addTextChangedListener(searchWatcher);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_confirm:// 确定
                Intent data = new Intent();
                Bundle extras = new Bundle();
                // The selection is returned even when it is empty; only the result-code path in
                // onActivityResult rejects an empty list.
                extras.putSerializable("selectedContacts", selectedContacts2);
                data.putExtras(extras);

                if (eventKey != null && !TextUtils.isEmpty(eventKey)) {
                    EventBus.getDefault().post(new ContactsSelectedEvent(eventKey, selectedContacts2));
                }

                setResult(200, data);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 传递值到Adapter中
     * @param retRecord
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void fillData(HashMap<String, Object> retRecord) {
        // retRecord must carry an ArrayList of rows under "datas" and an ArrayList<Integer> under
        // "sectionsPos". Both are kept in items and positions for the adapter and index bar.
        ArrayList<Object> contactList = (ArrayList<Object>) retRecord.get("datas");
        ArrayList<Integer> listSectionPos = (ArrayList<Integer>) retRecord.get("sectionsPos");
        items = contactList;// 真实填充的数据
        positions = listSectionPos;

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The first call builds the adapter, check marks, filter, pinned header, index bar and
        // preview view. Later calls only rebuild the index bar and swap the adapter's data,
        // keeping the same adapter.
        if (adapter == null) {
            adapter = new PinnedHeaderAdapter(this, items, positions, indexLetters);// ListAdapter
            adapter.setSelectdChangeListener(this);
            if (selectedContacts2 != null && selectedContacts2.size() > 0) {
                adapter.setmSelectedUsers(selectedContacts2);
            }
            adapter.setFilter(new ContactFilterListener(this));
            listView.setAdapter(adapter);

            // 设置顶部头部
            View topView = inflater.inflate(R.layout.listview_header_textbar_section, listView, false);
            listView.setPinnedHeaderView(topView);

            // 设置右边的索引条
            IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.indexbar, listView, false);
            indexBarView.setSectionArr(indexLetters);
            indexBarView.setData(listView, items, positions);
            listView.setIndexBarView(indexBarView);

            // 设置浮动效果
            View indexView = inflater.inflate(R.layout.indexview_in_the_middle, listView, false);
            listView.setPreviewView(indexView);

            listView.setOnScrollListener(adapter);

        } else {
            IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.indexbar, listView, false);
            indexBarView.setSectionArr(indexLetters);
            indexBarView.setData(listView, items, positions);

            listView.setIndexBarView(indexBarView);
            adapter.setmListItems(items);
            adapter.setmListSectionPos(positions);
            adapter.setSectionArr(indexLetters);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onSelectChanged(ContactsModel contactsModel, boolean isCheckedNew) {
        // Checking adds the contact and its chip only when no equal contact is already selected,
        // so repeated events do not duplicate chips.
        if (isCheckedNew) {
            // 当前不存在于list中时才添加
            if (!selectedContacts2.contains(contactsModel)) {
                selectedContacts2.add(contactsModel);
                addSelectedView(contactsModel);
            }
        } else {
            // Unchecking removes the first chip whose tag equals the contact, and then the contact
            // itself. If no chip matches, the contact stays in selectedContacts2.
            if (selectedContacts2.contains(contactsModel)) {
                for (int i = 0; i < selectedContainer.getChildCount(); i++) {
                    if (selectedContainer.getChildAt(i).getTag().equals(contactsModel)) {
                        selectedContainer.removeViewAt(i);
                        selectedContacts2.remove(contactsModel);
                        break;
                    }
                }
            }
        }
        updateSelectedCount();
    }

    /**
     * 更新已选择上的人数
     */
    protected final void updateSelectedCount() {
        // With a null selection the label is left as it is. The button is enabled in every case,
        // even with nothing selected.
        if (selectedContacts2 != null) {
            if (selectedContacts2.size() > 0) {
                // For 3 selected contacts, the contact_confirm pattern is formatted with 3.
                confirmButton.setText(String.format(getString(R.string.contact_confirm), selectedContacts2.size()));
            } else {
                confirmButton.setText(getString(R.string.contact_confirm_without_count));
            }
        }
        confirmButton.setEnabled(true);
    }

    /**
     * 添加用户或者部门到选中中
     * @param contactsModel ContactsModel
     */
    protected final void addSelectedView(ContactsModel contactsModel) {
        View v = getLayoutInflater().inflate(R.layout.contact_selected_grid_item, null);
        ImageView imageView = v.findViewById(R.id.contact_detail_userheader);
        TextView nameView = v.findViewById(R.id.textViewNameFull);
        nameView.setText(contactsModel.getFullname());
        TextView detailview = v.findViewById(R.id.contact_detail_userheader_detail);

        // Type 5 loads the avatar URL with "/small" appended. Types 2, 4 and 11 show a fixed image
        // overlaid with the first character of the trimmed name, or "部" when the name is blank.
        // Any other type loads the avatar with the small size suffix.
        if (contactsModel.getType() == 5) {
            ImageLoader.getInstance().displayImage(contactsModel.getAvatar() + "/small", imageView, defaultOptions);
        } else if (contactsModel.getType() == 4
                || contactsModel.getType() == 2
                || contactsModel.getType() == 11) {
            ImageLoader.getInstance().displayImage("drawable://2130837773", imageView, defaultOptions);

            String fullName = "";
            if (contactsModel.getFullname() != null) {
                fullName = contactsModel.getFullname().trim();
            }
            if (fullName != null && fullName.length() > 0) {
                detailview.setText(String.valueOf(fullName.charAt(0)));
            } else {
                detailview.setText("部");
            }

        } else {
            ImageLoader.getInstance().displayImage(ImageNameHelper.appendSizeSuffix(contactsModel.getAvatar(), ImageType.IAMGAE_SMALL), imageView, avatarOptions);
        }
        // The tag lets onSelectChanged find this chip by contact equality when the contact is
        // unchecked.
        v.setTag(contactsModel);

        // This is measured before the new chip is added: the width divided by the current chip
        // count approximates one chip's width. For example, 300 px over 3 chips gives 100, so the
        // scroll target is 400, the width expected once the new chip is in. With no chips yet the
        // delta is 0.
        int contentDetla = 0;
        if (selectedContainer.getChildCount() > 0) {
            contentDetla = selectedContainer.getWidth() / selectedContainer.getChildCount();
        }
        selectedContainer.addView(v);

        int targetWidth = contentDetla + selectedContainer.getWidth();
        scrollHandler.postDelayed(new ScrollRunnable(this, targetWidth), 200);

        v.setOnClickListener(itemClickListener);
    }
}
