package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.uicomp.DialogClickListener;

/**
 * Taps on two contact screens.
 * CrmContactActivity: back asks before leaving an edit; the right button saves (create, with the
 * card photo uploaded first, or update) or switches a shown contact to editing; the customer
 * fields open the customer picker.
 * InvitationContactBookActivity: a contact in the strip of picked ones is unpicked.
 */
class ContactClickListener extends DialogClickListener {
    private CrmContactActivity contactActivity;
    private InvitationContactBookActivity invitationActivity;

    ContactClickListener(CrmContactActivity activity) {
        this.contactActivity = activity;
    }

    ContactClickListener(InvitationContactBookActivity activity) {
        this.invitationActivity = activity;
    }

    @Override
    public void logic(View v) {
        if (invitationActivity != null) {
            if (v.getTag() instanceof ContactsModel) {
                InvitationSelection.set(invitationActivity, (ContactsModel) v.getTag(), false);
            }
            return;
        }
        CrmContactActivity activity = contactActivity;
        int id = v.getId();
        if (id == R.id.topbar_left) {
            activity.onBackPressed();
        } else if (id == R.id.topbar_right) {
            if (!activity.editing) {
                activity.enterCreateMode();
                return;
            }
            if (!activity.verifyFields()) {
                return;
            }
            boolean isNew = activity.contactModel == null || activity.contactModel.getId() == -1;
            if (isNew) {
                if (activity.photoPath != null && activity.photoPath.length() > 0 && activity.uploadedPhotoUrl == null) {
                    activity.uploadPhoto();
                } else {
                    activity.createContact();
                }
            } else {
                activity.showLoading();
                activity.ensureCoverLayout();
            }
        } else if (id == R.id.field_select_crm_main_customer || id == R.id.field_select_crm_main_customer_warn) {
            activity.selectCustomer();
        }
    }
}
