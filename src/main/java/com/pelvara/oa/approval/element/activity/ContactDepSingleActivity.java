/*
 * A contact-book screen for picking one contact for an approval form. onCreate subscribes to close
 * events and a local refresh broadcast, then loads users from disk and drops those the caller
 * already holds. It sorts them and places fixed entries at the top: department and group at
 * indexes 0 and 1, the whole company at 2, and the current user's own departments from 3.
 * ContactsLoadTask is then started with the list, and fillData builds or refreshes the
 * pinned-header adapter and index bar from the map it receives. A pick returned with result code 1
 * is sent back to the caller as a User with result code 200.
 */
package com.pelvara.oa.approval.element.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.BaseContactBookActivity;
import com.pelvara.oa.ContactFilterListener;
import com.pelvara.oa.ContactsLoadTask;
import com.pelvara.oa.R;
import com.pelvara.oa.adapter.PinnedHeaderSelectOneAdapter;
import com.pelvara.oa.approval.element.event.ApprovalCloseEvent;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.util.ContactComparator;
import com.pelvara.oa.util.ContactKeyUtil;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactDepSingleActivity extends BaseContactBookActivity implements
        View.OnClickListener {

    /**
     * Key taken from the "_intent_key" extra; it stays null when the extra is absent.
     */
    protected String intentKey;

    protected Organization organization;
    /**
     * Contacts the caller already holds. loadContacts removes them from the list, which depends on
     * ContactsModel equality.
     */
    protected ArrayList<ContactsModel> existingContacts = new ArrayList<ContactsModel>();

    /**
     * Lets same-package code run the private loadContacts, with the same filtering and load task.
     */
    static void reloadContacts(ContactDepSingleActivity activity, boolean ifinitModel) {
        activity.loadContacts(ifinitModel);
    }

    /**
     * 重新读取全部联系人，不过滤已选联系人.
     */
    static void refreshContacts(ContactDepSingleActivity activity, boolean ifinitModel) {
        // Unlike loadContacts, this keeps already-chosen contacts and does not start
        // ContactsLoadTask, so only the contacts list is rebuilt.
        List<User> users = UserModel.getInstance(activity).fetchFromDisk(ifinitModel);
        List<ContactsModel> contactsModels = UserModel.getInstance(activity).convertUserToConactact(users);
        if (contactsModels != null && contactsModels.size() > 0) {
            activity.contacts.clear();
            activity.contacts.addAll(contactsModels);
            Collections.sort(activity.contacts, new ContactComparator());
            activity.addDepartmentAndGroupEntries();
            activity.addCompanyAndDepartments();
        }
    }

    static boolean markNeedRefresh(ContactDepSingleActivity activity) {
        activity.needRefresh = true;
        return true;
    }

    @Override
    public final void setTitle(String title) {
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(title);
    }

    @Override
    protected final int getSearchType() {
        return 0;
    }

    List<ContactsModel> contacts2 = new ArrayList<ContactsModel>();
    boolean needRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both subscriptions are made before super.onCreate, so they are active while the base
        // class sets up; onDestroy undoes both.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelvara.oa.action.refreshcontactsLOCAL");
        registerReceiver(refreshReceiver, intentFilter);
        // intentKey is read before the base onCreate runs, so it is already set for anything that
        // call does.
        if (getIntent().hasExtra("_intent_key")) {
            intentKey = getIntent().getStringExtra("_intent_key");
        }
        super.onCreate(savedInstanceState);

        // When present, the extra replaces the default empty list. It may still be null, which
        // loadContacts tolerates.
        if (getIntent().getExtras() != null && getIntent().hasExtra("mExistsContacts")) {
            existingContacts= (ArrayList<ContactsModel>) getIntent().getSerializableExtra("mExistsContacts");
        }

        loadContacts(isAdmin);
    }

    public void onEvent(ApprovalCloseEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.contactbook2_list);
    }

    /**
     * When the disk holds no users, the previous list and adapter stay as they were.
     */
    private void loadContacts(boolean ifinitModel) {
        List<User> users = UserModel.getInstance(ContactDepSingleActivity.this)
                .fetchFromDisk(ifinitModel);
        List<ContactsModel> contactsModels = UserModel
                .getInstance(ContactDepSingleActivity.this).convertUserToConactact(users);

        if (contactsModels != null && contactsModels.size() > 0) {
            contacts.clear();

            // Each removal matches by equals. A chosen contact that is not in the fresh list is
            // simply ignored.
            if (existingContacts != null && existingContacts.size()>0) {
                for (ContactsModel existingUser : existingContacts){
                    contactsModels.remove(existingUser);
                }
            }

            contacts.addAll(contactsModels);
            // Sorting happens before the fixed entries are inserted, so those entries keep their
            // indexes at the top instead of being sorted in.
            Collections.sort(contacts, new ContactComparator());
            // Order matters: the department and group entries must sit at indexes 0 and 1 before
            // the company entry is inserted at index 2.
            addDepartmentAndGroupEntries();
            addCompanyAndDepartments();
            new ContactsLoadTask(this).execute(contacts);
        }
    }

    /**
     * 添加公司和公司部门.
     */
    final void addCompanyAndDepartments() {
        // Without a logged-in user that has an id, neither the company entry nor any department
        // entry is added.
        YXUser currentUser = YXUser.currentUser(this);

        if (currentUser == null || TextUtils.isEmpty(currentUser.getId())) {
            return;
        }

        UserModel.getInstance(this).queryUserByUserId(currentUser.getId());

        try {
            // 添加公司
            ContactsModel company = new ContactsModel();
            company.setType(2);
            company.setContactId(currentUser.getOrganizationId());
            company.setFullname("全公司");
            company.setKey(ContactKeyUtil.toSortKey(company.getFullname()));

            // Index 2 assumes department and group sit at 0 and 1. On a list shorter than two
            // items, add throws IndexOutOfBoundsException.
            contacts.add(2, company);

            // Next insert position. The user's departments follow the company in the order the
            // organizations are returned.
            int count = 3;

            List<Organization> organizations = OrganizationModel.getInstance(this).queryAllOrganizations();
            ContactsModel tempModel;
            for (int j = 0; j < organizations.size(); j++) {
                Organization organization = organizations.get(j);

                // 获取所在部门
                tempModel = null;
                // userIds holds a JSON array of member ids, and an organization counts only when
                // one element equals the current user's id. Example: members ["u7","u9"] with user
                // u9 give a department entry at index 3, and a second matching organization goes
                // to index 4.
                String userIds = organization.getUserIds();
                if (!TextUtils.isEmpty(userIds)) {
                    JSONArray idsArr = new JSONArray(userIds);
                    for (int i = 0; i < idsArr.length(); i++) {
                        if (idsArr.getString(i).equals(currentUser.getId())) {
                            ContactsModel others = new ContactsModel();
                            others.setContactId(organization.getOrganizationId());
                            others.setType(2);
                            others.setFullname(organization.getFullname());
                            others.setKey(organization.getKey());
                            tempModel = others;
                            // An organization whose id equals the company id is skipped, because
                            // the company entry already stands for it.
                            if (tempModel.getContactId().equals(company.getContactId())) {
                                tempModel = null;
                            }
                            break;
                        }
                    }
                }

                if (tempModel != null) {
                    contacts.add(count++, tempModel);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON ends the loop. The company entry and any departments added so far
            // remain in the list.
            e.printStackTrace();
        }
    }

    /**
     * 添加部门和群组节点
     *
     */
    final void addDepartmentAndGroupEntries() {
        // Fixed pseudo-entries of type 3 with ids "0" and "1".
        ContactsModel department = new ContactsModel();
        department.setContactId("0");
        department.setFullname("部门");
        department.setKey("☆部门");
        department.setType(3);

        ContactsModel group = new ContactsModel();
        group.setContactId("1");
        group.setFullname("群组");
        group.setKey("☆群组");
        group.setType(3);

        // Each entry is inserted only if no equal entry is already in the list. The group goes to
        // index 1 even when the department was already present.
        if (!contacts.contains(department)) {
            contacts.add(0, department);
        }

        if (!contacts.contains(group)) {
            contacts.add(1, group);
        }

    }

    @Override
    protected final void initViews() {
        super.initViews();
        touchBackButton(2131230884);
        setBackClickListener(this);
        enableHideKeyboardOnTouch();
        listView.setOnItemClickListener(new ContactItemClickListener(this));
        searchEdit.setOnTouchListener(new ContactTouchListener(this));
    }

    @Override
    protected final void fillData(HashMap<String, Object> contactsData) {
        // The map must hold the flat row list under "datas" and the section start positions under
        // "sectionsPos". They become the base fields items and positions.
        ArrayList<Object> datas = (ArrayList<Object>) contactsData.get("datas");
        ArrayList<Integer> sectionsPos = (ArrayList<Integer>) contactsData.get("sectionsPos");
        items = datas;
        positions = sectionsPos;
        LayoutInflater inflater = (LayoutInflater) ContactDepSingleActivity.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The first call builds the adapter, pinned header, index bar, preview view and scroll
        // listener. Later calls replace only the index bar and feed new rows, positions and
        // letters into the existing adapter.
        if (adapter == null) {
            adapter = new PinnedHeaderSelectOneAdapter(this, items, positions, indexLetters);
            adapter.setFilter(new ContactFilterListener(this));
            listView.setAdapter(adapter);

            View pinnedHeaderView = inflater.inflate(R.layout.house_selection_item, listView, false);
            listView.setPinnedHeaderView(pinnedHeaderView);

            IndexBarView indexBarView = (IndexBarView) inflater.inflate(
                    R.layout.ui_index_bar, listView, false);
            indexBarView.setSectionArr(indexLetters);
            indexBarView.setData(listView, items, positions);
            listView.setIndexBarView(indexBarView);

            View preView = inflater.inflate(R.layout.dialog_preview_index, listView, false);
            listView.setPreviewView(preView);
            listView.setOnScrollListener(adapter);
        } else {
            IndexBarView indexBarView = (IndexBarView) inflater.inflate(
                    R.layout.ui_index_bar, listView, false);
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
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            finish();
        }
    }

    /**
     * Created during field initialization, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);

    private Handler handler4 = new ContactsHandler(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is handled, whatever the request code. The returned Intent must carry
        // a ContactsModel under "selectedContact".
        if (resultCode == 1) {
            ContactsModel contactsModel = (ContactsModel) data
                    .getSerializableExtra("selectedContact");
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();

            // The pick is converted to a User and returned under "back_one_user" with result code
            // 200, which also closes this screen.
            bundle.putSerializable("back_one_user", UserModel.getInstance(this)
                    .convertToUser(contactsModel));
            resultIntent.putExtras(bundle);
            setResult(200, resultIntent);
            finish();
        }
    }
}
