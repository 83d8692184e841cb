/*
 * Sorts a tapped forwarding row into one of four cases: department entry, group entry, deleted
 * account, or an ordinary person, who is handed to AppContext to forward to.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.app.AppContext;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.model.ContactsModel;

/**
 * A row of ContactBookTransmitActivity (forwarding a chat message): "部门" browses the departments
 * to forward to, "群组" the groups, a person is asked to confirm and gets the message.
 */
class TransmitItemClickListener implements AdapterView.OnItemClickListener {
    private final ContactBookTransmitActivity activity;

    TransmitItemClickListener(ContactBookTransmitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Items that are not ContactsModel are ignored.
        if (!(item instanceof ContactsModel)) {
            return;
        }
        ContactsModel contact = (ContactsModel) item;
        if (ContactRows.isDepartmentRow(contact)) {
            Organization company = ContactRows.company(activity);
            // Without a known company, the department row does nothing.
            if (company != null) {
                DepartmentNavigationFragmentActivity.startForTransmit(activity, company);
            }
        } else if (ContactRows.isGroupRow(contact)) {
            // Uses request code 0, and the group screen's result comes back to the activity's
            // onActivityResult.
            activity.startActivityForResult(new Intent(activity, ContactBookGroupForTransmitActivity.class), 0);
        } else if (contact.getStatus() == 3) {
            ApiResults.toast(activity, "该账号已被删除");
        } else {
            // The person's full name and contact id go to transmitContact with type "2".
            AppContext.getInstance().transmitContact(activity, contact.getFullname(), contact.getContactId(), "2");
        }
    }
}
