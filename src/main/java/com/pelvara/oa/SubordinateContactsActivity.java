/*
 * Lets the user check people from a manager's subordinates. loadContacts sends ManagerContactsApi
 * with ManagerContactsCallback for the manager id taken from the "manager" extra and at once runs
 * ContactsLoadTask on allContacts as it stands, while reloadContacts only sends the request.
 * loadSubordinates builds the list from managed organizations plus any in departmentIds, their
 * sub-departments and members, and feeds it to ContactsLoadTask. fillData takes a map of list
 * items and section positions, building the pinned-header adapter on the first call and updating
 * it after that. onActivityResult syncs the checked contacts and returns them with result 200.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.oa.adapter.PinnedHeaderScopeAdapter;
import com.pelvara.oa.adapter.SelectedChangeListener;
import com.pelvara.oa.crm.api.ManagerContactsApi;
import com.pelvara.oa.crm.helper.OrganizationHelper;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserDepartmentRelationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ContactComparator;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class SubordinateContactsActivity extends ContactBookCheckableActivity implements View.OnClickListener, SelectedChangeListener {

    @Override
    protected final synchronized void loadContacts(boolean needReloadDepartments) {
        loadManagerContacts();
        new ContactsLoadTask(this).execute(allContacts);
    }

    @Override
    protected final synchronized void reloadContacts(boolean needReloadDepartments) {
        loadManagerContacts();
    }

    /**
     * Extra departments to include in loadSubordinates; when null none are added.
     */
    String[] departmentIds;
    /**
     * Extra user ids that collectContacts looks up when non-empty.
     */
    JSONArray userIds;

    /**
     * The manager's departments (first) and the people under them, as shown; contactListView is
     * the base screen's list, sections its index letters.
     */
    final List<ContactsModel> allContacts = new ArrayList<>();
    com.pelvara.uicomp.listviewfilter.ui.PinnedHeaderListView contactListView;
    ArrayList<Object> listItems;
    ArrayList<Integer> sectionPositions;
    PinnedHeaderScopeAdapter scopeAdapter;
    List<String> sections;
    /**
     * Cleared just before the activity finishes with a selection.
     */
    boolean selectionPending;

    /**
     * 收集经理所管理的部门及其成员，刷新联系人列表
     */
    static void loadSubordinates(SubordinateContactsActivity activity, String managerId) {
        User manager = UserModel.getInstance(activity).queryUserByUserId(managerId);
        List organizations;
        // With no local record for managerId, the current user's departments are scanned and only
        // those whose manager id equals the current user's id are kept.
        if (manager == null) {
            String[] allDepartmentIds = YXUser.currentUser(activity).getAllDepartmentIds();
            String id = YXUser.currentUser(activity).getId();
            ArrayList managedOrganizations = new ArrayList<>(allDepartmentIds.length);
            organizations = managedOrganizations;
            for (String departmentId : allDepartmentIds) {
                Organization organization = OrganizationModel.getInstance(activity).queryOrganization(departmentId);
                if (organization != null && TextUtils.equals(organization.getManagerId(), id)) {
                    managedOrganizations.add(organization);
                }
            }
        } else {
            organizations = OrganizationHelper.queryManagedOrganizations(activity, manager);
        }
        // Each listed department adds itself, except the current user's own organization, which
        // adds its child organizations instead.
        if (activity.departmentIds != null) {
            String organizationId = YXUser.currentUser(activity).getOrganizationId();
            for (int i = 0; i < activity.departmentIds.length; i++) {
                if (TextUtils.equals(organizationId, activity.departmentIds[i])) {
                    organizations.addAll(OrganizationModel.getInstance(activity).queryOrganizationByParentOrgId(activity.departmentIds[i]));
                } else {
                    Organization organization = OrganizationModel.getInstance(activity).queryOrganization(activity.departmentIds[i]);
                    if (organization != null) {
                        organizations.add(organization);
                    }
                }
            }
        }
        // The same organization can come from both paths above, so duplicates are removed in
        // place, keeping first occurrences.
        removeDuplicateOrganizations(organizations);
        List<ContactsModel> contacts = activity.collectContacts(managerId, organizations);
        // People are sorted with ContactComparator before they are joined; organization entries
        // keep their query order.
        Collections.sort(contacts, new ContactComparator());
        ArrayList<ContactsModel> organizationContacts = OrganizationModel.getInstance(activity)
                .convertOrgListToContactsModelsForCrm((ArrayList) organizations);
        activity.allContacts.clear();
        activity.allContacts.addAll(organizationContacts);
        activity.allContacts.addAll(contacts);
        new ContactsLoadTask(activity).execute(new List[]{activity.allContacts});
    }

    private void loadManagerContacts() {
        String manager = getIntent().getStringExtra("manager");
        ManagerContactsApi api = new ManagerContactsApi();

        // A missing or empty "manager" extra falls back to the current user's id, which goes to
        // the callback; the request itself takes no id.
        if (TextUtils.isEmpty(manager)) {
            manager = YXUser.currentUser(this).getId();
        }

        new PelvaraHttpResponseHandler(this, api, new ManagerContactsCallback(this, manager));

        PelvaraRestClient.execute(api);

    }

    private static void removeDuplicateOrganizations(List<Organization> duplicated) {
        List<Organization> organizations = new ArrayList<>();
        for (Organization organization : duplicated) {
            // contains uses equals, so duplicates are judged by Organization.equals; for example
            // [A, B, A] becomes [A, B], at a cost that grows with the square of the size.
            if (!organizations.contains(organization)) {
                organizations.add(organization);
            }
        }
        // Clearing and refilling keeps the caller's list object, which loadSubordinates goes on
        // using.
        duplicated.clear();
        duplicated.addAll(organizations);
    }


    private List<ContactsModel> collectContacts(String managerId, List<Organization> organizations) {
        List<ContactsModel> results = new ArrayList<>();
        List<Organization> allOrganizations = new ArrayList<>();
        allOrganizations.addAll(organizations);

        for (Organization organization : organizations) {
            // Each organization also adds what queryOrganizationRecursion returns for its id with
            // argument 1; the loop walks the original list, so these additions are not expanded
            // again.
            allOrganizations.addAll(OrganizationModel.getInstance(this).queryOrganizationRecursion(organization.getOrganizationId(), 1));
        }
        for (Organization organization : allOrganizations) {
            List<ContactsModel> additions = UserDepartmentRelationModel.getInstance(this).queryByDepartmentId(organization.getOrganizationId(), false);

            for (ContactsModel addition : additions) {
                // The manager is left out of department members, and a person in several
                // departments is added once.
                if (!TextUtils.equals(managerId, addition.getContactId()) && !results.contains(addition)) {
                    results.add(addition);
                }
            }
        }
        // The current user is added after that filter, so they are listed even when managerId is
        // their own id.
        YXUser mine = YXUser.currentUser(this);
        if (mine != null) {
            String id = mine.getId();
            com.pelvara.oa.dao.User user = UserModel.getInstance(this).queryUserByUserId(id);
            if (user != null) {
                results.add(UserModel.getInstance(this).converToContact(user));
            }
        }
        if (userIds != null && userIds.length() > 0) {
            List<com.pelvara.oa.dao.User> users = UserModel.getInstance(this).queryUsersByIds(this, userIds);
            results.addAll(UserModel.getInstance(this).convertUserToConactact(users));
        }

        // Duplicates brought in by the last two additions are removed, keeping first occurrences.
        removeDuplicateContacts(results);
        return results;
    }

    private static void removeDuplicateContacts(List<ContactsModel> duplicated) {
        List<ContactsModel> contacts = new ArrayList<>();
        for (ContactsModel contact : duplicated) {
            if (!contacts.contains(contact)) {
                contacts.add(contact);
            }
        }
        duplicated.clear();
        duplicated.addAll(contacts);
    }


    @Override
    protected final void initViews() {
        super.initViews();
        // contactListView and sections alias the base class's listView and indexLetters, read
        // after super.initViews has run.
        contactListView = listView;
        sections = indexLetters;
        contactListView.setOnItemClickListener(new SubordinateContactItemClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 1 and 2, and any other code with data, both replace the selection with the
        // returned contacts, push it into scopeAdapter and refresh the selected views.
        if (requestCode == 4000 && (resultCode == 1 || resultCode == 2)) {
            if (data.getExtras() != null) {
                ArrayList<ContactsModel> selectedUsers = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
                this.selectedContacts2 = selectedUsers;
                refreshSelectedViews();
                scopeAdapter.setmSelectedUsers(selectedContacts2);
                scopeAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 4000 && data != null) {
            if (data.getExtras() != null) {
                ArrayList<ContactsModel> selectedUsers = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
                this.selectedContacts2 = selectedUsers;
                refreshSelectedViews();
                scopeAdapter.setmSelectedUsers(selectedContacts2);
                scopeAdapter.notifyDataSetChanged();
            }
        }

        // The selected count is refreshed for every result, even unrelated ones.
        updateSelectedCount();

        // Codes 201 and 301 confirm: an empty selection shows a toast and keeps the screen open,
        // otherwise the selection goes back with result 200.
        if (resultCode == 201 || resultCode == 301) {
            if (selectedContacts2.size() == 0) {
                showToast(R.string.plz_choose_sub);
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectedContacts", selectedContacts2);
                intent.putExtras(bundle);
                setResult(200, intent);
                selectionPending = false;
                finish();
            }
        }
    }


    @Override
    protected final void fillData(HashMap<String, Object> datas) {
        // Expects "datas" to hold the list items and "sectionsPos" the section start positions.
        ArrayList list = (ArrayList) datas.get("datas");
        ArrayList sec = (ArrayList) datas.get("sectionsPos");
        listItems = list;
        sectionPositions = sec;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The first call builds the adapter, pinned header, index bar and preview; the adapter
        // also acts as scroll listener for the pinned header.
        if (scopeAdapter == null) {
            scopeAdapter = new PinnedHeaderScopeAdapter(this, list, sec, sections);
            scopeAdapter.setIsCheckable(true);
            scopeAdapter.setSelectdChangeListener(this);
            if (selectedContacts2 != null && selectedContacts2.size() > 0) {
                // Restores selections made before the adapter existed.
                scopeAdapter.setmSelectedUsers(selectedContacts2);
            }
            scopeAdapter.setFilter(new ContactFilterListener(this));
            contactListView.setAdapter(scopeAdapter);
            View header = inflater.inflate(R.layout.scroll_header, contactListView, false);
            contactListView.setPinnedHeaderView(header);
            IndexBarView index = (IndexBarView) inflater.inflate(R.layout.structure_indexbar, contactListView, false);
            index.setSectionArr(sections);
            index.setData(contactListView, list, sec);
            contactListView.setIndexBarView(index);
            View preview = inflater.inflate(R.layout.index_preview, contactListView, false);
            contactListView.setPreviewView(preview);

            contactListView.setOnScrollListener(scopeAdapter);
        } else {
            // Later calls build a fresh index bar over the new data and swap the adapter's items,
            // positions and sections before notifying it.
            IndexBarView index = (IndexBarView) inflater.inflate(R.layout.structure_indexbar, contactListView, false);
            index.setSectionArr(sections);
            index.setData(contactListView, list, sec);
            contactListView.setIndexBarView(index);
            scopeAdapter.setmListItems(list);
            scopeAdapter.setmListSectionPos(sec);
            scopeAdapter.setSectionArr(sections);
            scopeAdapter.notifyDataSetChanged();
        }
    }

}
