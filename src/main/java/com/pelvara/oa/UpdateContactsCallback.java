/*
 * Serves two screens through one callback. Each constructor fills one activity field and leaves
 * the other null, and OnRemoteApiFinish branches on which field is set.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.view.View;

import com.pelvara.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of saving a customer's contact list.
 * ShowSpecialContactActivity (a contact was unlinked): on failure the contact comes back.
 * SelectContactActivity (contacts were linked): the new ones are fetched and the screen closes with
 * RESULT_OK.
 */
class UpdateContactsCallback implements BasicResponse.APIFinishCallback {
    /**
     * Set only by the first constructor, and null when the callback is built for
     * SelectContactActivity.
     */
    private ShowSpecialContactActivity showActivity;
    /**
     * Set only by the second constructor, and null when the callback is built for
     * ShowSpecialContactActivity.
     */
    private SelectContactActivity selectActivity;

    UpdateContactsCallback(ShowSpecialContactActivity activity) {
        this.showActivity = activity;
    }

    UpdateContactsCallback(SelectContactActivity activity) {
        this.selectActivity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (showActivity != null) {
            if (ApiResults.ok(response)) {
                EventBus.getDefault().post(new OnContactListChangedEvent());
            } else {
                // Puts the unlinked contact back on failure; the contains check stops a second
                // copy if it is already in the list.
                if (showActivity.selectedContact != null && !showActivity.contacts.contains(showActivity.selectedContact)) {
                    showActivity.contacts.add(showActivity.selectedContact);
                    showActivity.contactAdapter.notifyDataSetChanged();
                }
                ApiResults.toastFailure(showActivity, response);
            }
            // Runs after both outcomes, so the empty view matches the list after any restore;
            // INVISIBLE keeps the view's space in the layout.
            showActivity.emptyLayout.setVisibility(showActivity.contacts.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        } else if (selectActivity != null) {
            if (ApiResults.ok(response)) {
                // Details for the picked contacts are fetched only when selectedIds is set; the
                // screen finishes either way.
                if (selectActivity.selectedIds != null) {
                    selectActivity.loadContactDetails(selectActivity.adapter.getSelectedContacts());
                }
                EventBus.getDefault().post(new OnContactListChangedEvent());
                // RESULT_OK and finish happen only on success, and a failure keeps the screen
                // open.
                selectActivity.setResult(Activity.RESULT_OK);
                selectActivity.finish();
            } else {
                ApiResults.toastFailure(selectActivity, response);
            }
        }
    }
}
