/*
 * Lets the user pick contacts from an indexed list with pinned section headers and send them an
 * invitation. onCreate shows a loading dialog and starts LoadContactsTask on a new thread, and
 * fillData takes a map holding "datas" and "sectionsPos" and wires the adapter, pinned header,
 * index bar and preview into listView. The adapter reports check changes to onSelectChanged, which
 * keeps selectedContacts and the horizontal strip of selected views in step, each view tagged with
 * its contact. The commit button is enabled only while the selection is non-empty, and tapping it
 * sends an InviteApi request with the whole selection.
 */
package com.pelvara.oa;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.adapter.PinnedHeaderInviteAdapter;
import com.pelvara.oa.adapter.SelectedChangeListener;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.net.InviteApi;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;
import com.pelvara.uicomp.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全部联系人界面 <br/>
 */
public class InvitationContactBookActivity extends BaseContactBookActivity implements View.OnClickListener, SelectedChangeListener {

    protected HorizontalScrollView scrollView;
    /**
     * Holds one view per selected contact, each tagged with its ContactsModel so it can be found
     * again on deselection.
     */
    protected LinearLayout linearLayout;
    protected TextView selectTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载联系人
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        // Loading runs on a separate thread so onCreate returns while the dialog is showing.
        new Thread(new LoadContactsTask(this)).start();
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_contacts);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        scrollView = findViewById(R.id.selected_scrollview);
        linearLayout = findViewById(R.id.selected_layout);
        selectTV = findViewById(R.id.tv_select_member);
        selectTV.setText(R.string.commit);
        selectTV.setOnClickListener(this);
        // 设置提交按钮是否可点击
        updateConfirmButton();
        // 设置列表点击事件
        listView.setOnItemClickListener(new ContactItemClickListener(this));
        // 显示已经选择的联系人
        if (selectedContacts != null && selectedContacts.size() > 0) {
            // Clears the strip before rebuilding it from selectedContacts, so no contact gets two
            // views.
            linearLayout.removeAllViews();
            for (int i = 0; i < selectedContacts.size(); i++) {
                addSelectedView(selectedContacts.get(i));
            }
        }

        showBackButton();
        setRightVisibility(View.VISIBLE);
        setRightTextRes(android.R.string.cancel);
        touchBackButton(android.R.string.no);
        setSelectCallback(new ContactSelectCallback(this));
        setSearchCallback(new ContactSearchCallback(this));
        // This final call leaves the right button hidden, overriding the VISIBLE set a few lines
        // above.
        setRightVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // A tap does nothing unless at least one contact is selected, even if the button is
        // somehow enabled.
        if (id == R.id.tv_select_member &&
                selectedContacts != null && selectedContacts.size() > 0) {
            showDefaultLoading();
            InviteApi apiRequest = new InviteApi(selectedContacts);
            InviteResponseHandler apiHandler = new InviteResponseHandler(this);
            new PelvaraHttpResponseHandler(this,
                    apiRequest, apiHandler);
            PelvaraRestClient.execute(apiRequest);
        }

    }

    /**
     * 填充数据
     *
     * @param dataMap
     */
    @Override
    protected final void fillData(HashMap<String, Object> dataMap) {
        // Both keys must be present with list values; each call replaces items and positions and
        // builds a new adapter over them.
        ArrayList contacts = (ArrayList) dataMap.get("datas");
        ArrayList sectionsPosArray = (ArrayList) dataMap.get("sectionsPos");
        items = contacts;
        positions = sectionsPosArray;
        adapter = new PinnedHeaderInviteAdapter(InvitationContactBookActivity.this, items, positions, indexLetters);
        adapter.setIsCheckable(true);
        adapter.setSelectdChangeListener(this);
        adapter.setFilter(new ContactFilter(this));
        listView.setAdapter(adapter);
        LayoutInflater pinnedInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 设置置顶View
        View pinnedHeaderView = pinnedInflater.inflate(R.layout.common_pinned_header, listView, false);
        listView.setPinnedHeaderView(pinnedHeaderView);

        // 设置IndexBar
        IndexBarView rightIndexBar = (IndexBarView) pinnedInflater
                .inflate(R.layout.index_bar, listView, false);
        // The index bar gets the same indexLetters, items and positions as the adapter, so its
        // letters map to the same section starts.
        rightIndexBar.setSectionArr(indexLetters);
        rightIndexBar.setData(listView, items, positions);
        listView.setIndexBarView(rightIndexBar);
        // 设置预览效果的View
        View previewView = pinnedInflater.inflate(R.layout.index_bar_overlay,
                listView, false);
        listView.setPreviewView(previewView);

        // 为view list view设置滚动改变事件监听器
        listView.setOnScrollListener(adapter);
    }

    @Override
    public final void onSelectChanged(ContactsModel model, boolean isSelected) {
        if (isSelected) {
            // The contains check keeps the list and the strip free of duplicates when a contact is
            // checked twice.
            if (!selectedContacts.contains(model)) {
                selectedContacts.add(model);
                addSelectedView(model);
            }
        } else {
            if (selectedContacts.contains(model)) {
                // Searches the strip for the view whose tag equals the contact and removes that
                // view and the model together; with strip tags A, B, C, deselecting B removes
                // child 1. If no tag matches, the contact stays selected.
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    View view = linearLayout.getChildAt(i);
                    Object tag = view.getTag();
                    if (tag.equals(model)) {
                        linearLayout.removeViewAt(i);
                        selectedContacts.remove(model);
                        break;
                    }
                }
            }
        }
        updateConfirmButton();
    }


    /**
     * Called after every selection change and once in initViews, so the button state always
     * follows selectedContacts.
     */
    final void updateConfirmButton() {
        selectTV.setEnabled(selectedContacts.size() > 0);
    }

    /**
     * 添加选中条目view
     *
     * @param model
     */
    private void addSelectedView(ContactsModel model) {
        View view = getLayoutInflater().inflate(R.layout.selected_contact_item, null);
        ImageView headIcon = view.findViewById(R.id.head);
        TextView nameTV = view.findViewById(R.id.name);

        nameTV.setText(model.getFullname());
        view.findViewById(R.id.delete_icon);
        // The avatar is requested from the contact's avatar address with "/small" appended.
        ImageLoader.getInstance().displayImage(model.getAvatar() + "/small", headIcon, avatarOptions);
        // The tag ties the view to its contact so onSelectChanged can find and remove it.
        view.setTag(model);
        // Scroll distance is the average child width plus the strip width; with width 600 and 3
        // children it is 200 + 600 = 800.
        int moveLength = 0;
        if (linearLayout.getChildCount() > 0) {
            moveLength = linearLayout.getWidth() / linearLayout.getChildCount();
        }
        linearLayout.addView(view);
        // The width is read before the added view has been laid out, so it is still the width from
        // before the addition.
        moveLength = moveLength + linearLayout.getWidth();
        // The 200 ms delay gives the strip time to lay out the new view before scrolling toward
        // its end.
        handler.postDelayed(new ScrollToEndRunnable(this, moveLength), 200);

        // All strip views share one click listener, which is created when the activity object is
        // constructed.
        view.setOnClickListener(itemClickListener);
    }

    private View.OnClickListener itemClickListener = new ContactClickListener(this);

    Handler handler = new ContactScrollHandler(this);

}
