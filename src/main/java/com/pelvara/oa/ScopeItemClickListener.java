/*
 * Handles taps in ContactBookScopeActivity's list, where two placeholder entries, recognised by
 * both name and contact id, open further pickers instead of being ticked. Departments open from
 * the current user's organization and groups through ContactBookGroupCheckableActivity with
 * request 5000, both given the current selection. Any other contact flips in or out of
 * selectedContacts2 and the list redraws.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.YXUser;

import java.util.ArrayList;

/**
 * A tap in a scope picker: "部门" opens the company's departments and "群组" the groups (both
 * return the selection), any other entry is checked or unchecked.
 */
public class ScopeItemClickListener implements AdapterView.OnItemClickListener {

    protected final ContactBookScopeActivity activity;

    public ScopeItemClickListener(ContactBookScopeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows whose item is not a ContactsModel are ignored.
        if (!(item instanceof ContactsModel)) {
            return;
        }
        ContactsModel contact = (ContactsModel) item;
        // Name and id must both match, so a real contact named "部门" is toggled like any other.
        if ("部门".equals(contact.getFullname()) && "0".equals(contact.getContactId())) {
            Organization company = OrganizationModel.getInstance(activity)
                    .queryOrganization(YXUser.currentUser(activity).getOrganizationId());
            // When the organization is not found locally, nothing opens.
            if (company != null) {
                DepartmentNavigationFragmentActivity.startForSelection(activity, company, activity.selectedContacts2);
            }
        } else if ("群组".equals(contact.getFullname()) && "1".equals(contact.getContactId())) {
            Intent intent = new Intent(activity, ContactBookGroupCheckableActivity.class);
            intent.putExtra("selectedContacts", new ArrayList<ContactsModel>(activity.selectedContacts2));
            activity.startActivityForResult(intent, 5000);
        } else {
            // Membership is tested with contains, so a contact already selected is unticked and
            // any other is ticked.
            boolean checked = !activity.selectedContacts2.contains(contact);
            activity.onSelectChanged(contact, checked);
            // The adapter is handed the selection again before redrawing so its ticks match the
            // list.
            activity.adapter.setmSelectedUsers(activity.selectedContacts2);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
