/*
 * Main organization contact list, used both for browsing and, when selectMode is set, for picking.
 * onCreate registers a receiver for the local and admin-view refresh broadcasts and loads stored
 * users. loadContactsWithHeaders sorts them, pins fixed department and group entries at the top
 * and passes the list to a ContactsLoadTask, and fillData binds grouped rows to the adapter, index
 * bar and footer count. updateAdminIcon keeps isAdmin matched to the current user's admin flag,
 * reloading when it changes. The static helpers show a contact's action popup and copy a contact
 * into the phone's address book.
 */
package com.pelvara.oa;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.adapter.PinnedHeaderDefaultAdapter;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.util.ContactComparator;
import com.pelvara.oa.views.MenuPopup;
import com.pelvara.oa.views.MenuPopupBase;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录-默认（单选和复选）
 * 
 */
public class ContactBookDefaultActivity extends BaseContactBookActivity implements View.OnClickListener {

    private View footerView;

    private TextView footerCountView;

    private Button departmentButton;

    MenuPopupBase menuPopup;

    /**
     * 通讯录刷新广播接收器
     */
    private BroadcastReceiver refreshReceiver = new DefaultRefreshReceiver(this);

    /**
     * 在指定视图上方弹出联系人操作菜单
     */
    static void showContactPopup(ContactBookDefaultActivity activity, View view, ContactsModel model) {
        // The popup is stored on activity.popupWindow, replacing any earlier one, and
        // ContactPopupClickListener handles clicks for this model.
        View popupView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                2130903091, null);
        popupView.setOnClickListener(new ContactPopupClickListener(activity, model));
        activity.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        activity.popupWindow.setFocusable(true);
        activity.popupWindow.setOutsideTouchable(true);
        // A background drawable is set so the focusable window can be dismissed by touching
        // outside it.
        activity.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // measure(0, 0) uses unspecified specs, so the popup's natural size is known before
        // placing it. showAsDropDown puts it below the view, and a y offset of minus view height
        // minus popup height lifts it above: a 200×50 view and a 120×80 popup give offsets 40 and
        // -130.
        popupView.measure(0, 0);
        // 水平居中，显示在视图上方
        activity.popupWindow.showAsDropDown(view, (view.getWidth() - popupView.getMeasuredWidth()) / 2,
                -view.getHeight() - popupView.getMeasuredHeight());
    }

    /**
     * 将联系人保存到手机通讯录
     */
    static void saveToPhoneContacts(ContactBookDefaultActivity activity, ContactsModel model) {
        try {
            ContentValues values = new ContentValues();
            // An empty raw contact is inserted first; its id links every data row inserted after
            // it.
            long rawContactId = ContentUris.parseId(activity.getContentResolver()
                    .insert(ContactsContract.RawContacts.CONTENT_URI, values));

            // 姓名
            values.clear();
            // On a name row, data2 is the given-name column, so the whole full name is stored as
            // the given name.
            values.put("raw_contact_id", Long.valueOf(rawContactId));
            values.put("mimetype", "vnd.android.cursor.item/name");
            values.put("data2", model.getFullname());
            activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            // 手机号
            values.clear();
            values.put("raw_contact_id", Long.valueOf(rawContactId));
            values.put("mimetype", "vnd.android.cursor.item/phone_v2");
            values.put("data1", model.getMobile());
            // On phone rows, data2 is the phone type: 2 is mobile here, and 1 (home) is used for
            // the landline below.
            values.put("data2", Integer.valueOf(2));
            activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            // 座机
            if (!TextUtils.isEmpty(model.getPhone())) {
                values.clear();
                values.put("raw_contact_id", Long.valueOf(rawContactId));
                values.put("mimetype", "vnd.android.cursor.item/phone_v2");
                values.put("data1", model.getPhone());
                values.put("data2", Integer.valueOf(1));
                activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }

            // 邮箱
            values.clear();
            values.put("raw_contact_id", Long.valueOf(rawContactId));
            values.put("mimetype", "vnd.android.cursor.item/email_v2");
            values.put("data1", model.getEmail());
            // On email rows, data2 value 2 is the work type.
            values.put("data2", Integer.valueOf(2));
            activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            Toast.makeText(activity, 2131230771, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception from these resolver calls ends here with the other message, including
            // a null insert result that makes parseId throw.
            Toast.makeText(activity, 2131230770, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 刷新成员列表
     */
    final void refreshContacts() {
        // Outside select mode, the full reload rebuilds rows, fixed entries and footer. In select
        // mode, only contacts is refilled and sorted, with no load task.
        if (!selectMode) {
            loadContactsWithHeaders(isAdmin);
        } else {
            // 重新赋值列表内容
            reloadUsers(isAdmin);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first, so the views exist before the title is set and the list is
        // loaded.
        super.onCreate(savedInstanceState);
        enableDoubleBackExit();

        ((TextView) findViewById(R.id.textView_topTitle)).setText(R.string.contact_organizational_chart);

        // 注册频道接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvara.oa.action.refreshcontactsLOCAL");
        filter.addAction("com.pelvara.oa.action.refreshcontactsadminview");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(refreshReceiver, filter);

        loadContactsWithHeaders(isAdmin);

    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_contactbook);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    private synchronized void loadContactsWithHeaders(boolean isAdmin) {
        // The loading indicator appears only for an empty list, and it is hidden after the disk
        // query whatever the result.
        if (contacts == null || contacts.size() == 0) {// 列表为空时显示加载中
            showLoading();
        }

        List<ContactsModel> models;
        models = UserModel.getInstance(this).queryUserFromDisk(isAdmin);
        hideLoading();
        // With no stored users, nothing is replaced and no task runs.
        if (models != null && models.size() > 0) {
            contacts.clear();
            contacts.addAll(models);

            // 排序
            Collections.sort(contacts, new ContactComparator());

            // 添加部门和群组两个固定项
            ContactsModel group = new ContactsModel();
            // The fixed entries are added after sorting, so they sit at indices 0 and 1 whatever
            // the comparator would do with their ☆ keys. The contains checks rely on ContactsModel
            // equality.
            group.setContactId("0");
            group.setFullname("部门");
            group.setKey("☆部门");
            group.setType(3);

            ContactsModel discussionGroup = new ContactsModel();
            discussionGroup.setContactId("1");
            discussionGroup.setFullname("群组");
            discussionGroup.setKey("☆群组");
            discussionGroup.setType(3);
            if (!contacts.contains(group))
                contacts.add(0, group);
            if (!contacts.contains(discussionGroup))
                contacts.add(1, discussionGroup);

            ContactsLoadTask task = new ContactsLoadTask(this);
            task.execute(contacts);
        }
    }

    /**
     * 重新加载联系人，不刷新列表
     */
    private synchronized void reloadUsers(boolean isAdmin) {

        List<ContactsModel> models;

        models = UserModel.getInstance(this).queryUserFromDisk(isAdmin);
        // Unlike loadContactsWithHeaders, this adds no fixed entries and starts no task, and it
        // hides loading only when users were found.
        if (models != null && models.size() > 0) {
            hideLoading();
            contacts.clear();
            contacts.addAll(models);
            // 排序
            Collections.sort(contacts, new ContactComparator());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The department button shows only for an admin with a single user and an empty
        // organization; every other case hides it.
        if (YXUser.isAdmin(this)) {

            if (UserModel.getInstance(this).isOnlyOneUser()
                    && OrganizationModel.getInstance(this).isEmpetyOrganization()) {// 无公司，并且只有一个用户时
                departmentButton.setVisibility(View.VISIBLE);
                departmentButton.setOnClickListener(this);
            } else {// 不满足以上2项
                departmentButton.setVisibility(View.GONE);
            }
        } else {// 非管理员
            departmentButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setTitle(String title) {
        ((TextView) findViewById(R.id.textView_topTitle)).setText(title);
    }

    @Override
    protected final void initViews() {
        super.initViews();

        departmentButton = findViewById(R.id.btn_certifiedOrganization);
        footerView = View.inflate(this, R.layout.activity_contactbook_listview_firstpage_footerview, null);
        footerCountView = footerView.findViewById(R.id.textview_contact_user_count);

        // The footer shows the user count that fillData writes into footerCountView.
        listView.addFooterView(footerView);

        this.findViewById(R.id.rightButton).setVisibility(View.GONE);
        // Called after the list is set up, since a change of admin status triggers
        // refreshContacts.
        updateAdminIcon();

        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        listView.setOnItemClickListener(new ItemClickListener(this));

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // The first-run dialog appears only while this preference is unset or true. It is set to
        // false right after showing, before the user confirms, so it is not shown again even if
        // the screen closes first.
        if (preferences.getBoolean("first_time_load_contact", true)) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            android.view.ViewGroup layout = (android.view.ViewGroup) getLayoutInflater().inflate(
                    R.layout.dialog_first_open_contact, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.setCancelable(false);
            // show() comes before setContentView, because an AlertDialog installs its default
            // layout when first shown and would replace content set earlier.
            dialog.show();
            layout.findViewById(R.id.durice_msg_confirm_btn).setOnClickListener(
                    new FirstTimeDialogClickListener(this, dialog));
            dialog.setContentView(layout, params);
            preferences.edit().putBoolean("first_time_load_contact", false).commit();
        }
    }

    final void updateAdminIcon() {
        ImageView imageView = findViewById(R.id.imageView_adminFlag);
        imageView.setImageResource(R.drawable.contact_more);
        boolean showAdminView = YXUser.isAdmin(this);
        if (showAdminView) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        imageView.setOnClickListener(this);
        // isAdmin follows the current user's admin flag. Only a change triggers refreshContacts,
        // so repeated calls with the same status do not reload.
        if (showAdminView != isAdmin) {
            isAdmin = showAdminView;
            refreshContacts();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageView_adminFlag) {
            menuPopup = new MenuPopup(this, new MenuPopupCallback(this));
            int popupHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height_width);
            // The offset shifts the menu by the action-bar height minus the icon's bottom, minus
            // 15 px: for example, 48 and 40 give -7.
            int imageViewHeigth = v.getBottom();
            menuPopup.showAsDropDown(v, 0, popupHeight - imageViewHeigth - 15);

        } else if (v.getId() == R.id.btn_certifiedOrganization) {
            Intent intent = new Intent(this, DepartmentInfoActivity.class);
            intent.putExtra("flag_type", 0);
            startActivity(intent);
        }
    }

    /**
     * 填充表格数据
     * @param retRecord HashMap<String, Object>
     */
    @SuppressWarnings("unchecked")
    @Override
    protected final void fillData(HashMap<String, Object> retRecord) {
        // Same binding as in the checkable list but without selection tracking. The adapter and
        // list decorations are built on the first call; later calls swap data and rebuild the
        // index bar.
        ArrayList<Object> contactList = (ArrayList<Object>) retRecord.get("datas");
        ArrayList<Integer> listSectionPos = (ArrayList<Integer>) retRecord.get("sectionsPos");
        items = contactList;// 真实填充的数据
        positions = listSectionPos;

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (adapter == null) {
            adapter = new PinnedHeaderDefaultAdapter(this, items, positions, indexLetters);// ListAdapter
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
        // 如果非选择状态，需要减去群组和部门的个数
        if (!selectMode) {
            footerCountView.setText(String.format(getString(R.string.contact_user_count), items.size()
                    - positions.size() - 2));
        } else {
            footerCountView.setText(String.format(getString(R.string.contact_user_count), items.size()
                    - positions.size()));
        }

    }

}
