/*
 * Each constructor sets one of three screen fields. onItemClick checks the import screen first,
 * then the signer and invitation screens, which both need the tapped row to be a ContactsModel.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.UserModel;

/**
 * A contact row tapped:
 * CrmImportContactsActivity toggles the phone contact's selection;
 * SelectSignedContactActivity returns the contact as the signer ("back_one_user", result 200);
 * InvitationContactBookActivity toggles the contact for the invitation.
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
    private CrmImportContactsActivity importActivity;
    private SelectSignedContactActivity signedActivity;
    private InvitationContactBookActivity invitationActivity;

    ContactItemClickListener(CrmImportContactsActivity activity) {
        this.importActivity = activity;
    }

    ContactItemClickListener(SelectSignedContactActivity activity) {
        this.signedActivity = activity;
    }

    ContactItemClickListener(InvitationContactBookActivity activity) {
        this.invitationActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (importActivity != null) {
            // Only rows of view type 0 toggle; rows of any other view type are ignored, and
            // ensureCoverLayout runs after each toggle.
            if (importActivity.adapter != null && importActivity.adapter.getItemViewType(position) == 0) {
                importActivity.adapter.toggleSelected(position);
                importActivity.ensureCoverLayout();
            }
            return;
        }
        // The item is looked up through the parent view rather than the screen's adapter, and any
        // row that is not a ContactsModel ends the click with no effect.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof ContactsModel)) {
            return;
        }
        ContactsModel contact = (ContactsModel) item;
        if (signedActivity != null) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            // The result carries the contact twice: converted to a user under "back_one_user" and
            // unchanged under "selectedContact". It is returned with result code 200 rather than
            // RESULT_OK.
            bundle.putSerializable("back_one_user", UserModel.getInstance(signedActivity).convertToUser(contact));
            bundle.putSerializable("selectedContact", contact);
            data.putExtras(bundle);
            signedActivity.setResult(200, data);
            signedActivity.finish();
        } else if (invitationActivity != null) {
            // A row tap flips the contact's state, whereas a tap in the picked strip
            // (ContactClickListener) only unpicks it.
            InvitationSelection.toggle(invitationActivity, contact);
        }
    }
}
