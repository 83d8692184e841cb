/*
 * Relays selection changes to whichever of SelectContactActivity or InvitationContactBookActivity
 * built it; the constructor used sets exactly one field, and each callback checks which one is
 * set.
 */
package com.pelvara.oa;

import com.pelvara.oa.adapter.ContactSelectionCallback;
import com.pelvara.oa.model.ContactsModel;

import java.util.List;

/**
 * The number of contacts picked changed: SelectContactActivity and InvitationContactBookActivity
 * show it on their confirm button.
 */
class ContactSelectCallback implements ContactSelectionCallback, BaseContactBookActivity.SelectCallback {
    private SelectContactActivity selectActivity;
    private InvitationContactBookActivity invitationActivity;

    ContactSelectCallback(SelectContactActivity activity) {
        this.selectActivity = activity;
    }

    ContactSelectCallback(InvitationContactBookActivity activity) {
        this.invitationActivity = activity;
    }

    @Override
    public void onSelectionChanged(int selectCount) {
        if (selectActivity != null) {
            // SelectContactActivity shows the count in its label, so 3 picks give "确定(3)", and the
            // button is enabled only with at least one pick; zero shows plain "确定" and disables
            // it.
            selectActivity.confirmButton.setText(selectCount > 0 ? "确定(" + selectCount + ")" : "确定");
            selectActivity.confirmButton.setEnabled(selectCount > 0);
        } else if (invitationActivity != null) {
            invitationActivity.updateConfirmButton();
        }
    }

    @Override
    public void onSelectChanged(List<ContactsModel> selected) {
        if (invitationActivity != null) {
            invitationActivity.updateConfirmButton();
        }
    }
}
