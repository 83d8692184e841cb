/*
 * Closes ContactBookDefaultActivity's popup and saves the held contact model to the phone through
 * the activity's static save routine.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.ContactsModel;

/**
 * The "save to phone" popup of ContactBookDefaultActivity saves the person and closes.
 */
class ContactPopupClickListener implements View.OnClickListener {
    private final ContactBookDefaultActivity activity;
    private final ContactsModel model;

    ContactPopupClickListener(ContactBookDefaultActivity activity, ContactsModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        // The popup may be unset or already closed; the save still runs in both cases.
        if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
            activity.popupWindow.dismiss();
        }
        ContactBookDefaultActivity.saveToPhoneContacts(activity, model);
    }
}
