/*
 * Two built-in entries, matched by name and id together, open further pickers and pass on the
 * activity's intentKey, so their answer reaches the same form element. Any other contact is posted
 * as a ContactPickedEvent under that key, followed by an ApprovalCloseEvent, and then this
 * activity finishes.
 */
package com.pelvara.oa.approval.element.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.ContactBookGroupCheckableActivity;
import com.pelvara.oa.DepartmentNavigationFragmentActivity;
import com.pelvara.oa.approval.element.event.ApprovalCloseEvent;
import com.pelvara.oa.approval.element.event.ContactPickedEvent;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.ArrayList;

/**
 * A tap in the one-choice colleague or department picker: "部门" goes on to the company's
 * departments, "群组" to the groups, any other entry is the answer and the pickers close.
 */
public class ContactItemClickListener implements AdapterView.OnItemClickListener {

    private final ContactDepSingleActivity activity;

    public ContactItemClickListener(ContactDepSingleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows that are not contacts, such as headers, are ignored.
        if (!(item instanceof ContactsModel)) {
            return;
        }
        ContactsModel contact = (ContactsModel) item;
        // Both the name and the id must match, so a real contact that only shares the name is
        // treated as an answer.
        if ("部门".equals(contact.getFullname()) && "0".equals(contact.getContactId())) {
            Organization company = OrganizationModel.getInstance(activity)
                    .queryOrganization(YXUser.currentUser(activity).getOrganizationId());
            // If the current user's organization is not found locally, the tap does nothing.
            if (company != null) {
                DepartmentNavigationFragmentActivity.startForDepartmentSelection(activity, company,
                        new ArrayList<ContactsModel>(), activity.intentKey, true);
            }
        } else if ("群组".equals(contact.getFullname()) && "1".equals(contact.getContactId())) {
            Intent intent = new Intent(activity, ContactBookGroupCheckableActivity.class);
            intent.putExtra("_key", activity.intentKey);
            intent.putExtra("_intent_select_type", false);
            activity.startActivity(intent);
        } else {
            // The pick is posted before the close event, and the activity finishes only after both
            // have been posted.
            EventBus.getDefault().post(new ContactPickedEvent(activity.intentKey, contact));
            EventBus.getDefault().post(new ApprovalCloseEvent());
            activity.finish();
        }
    }
}
