/*
 * Handles contact-row taps by starting CrmContactActivity with an intent built from the contact's
 * id.
 */
package com.pelvara.oa.fragment.CRMFragment;

import com.pelvara.oa.CrmContactActivity;
import com.pelvara.oa.adapter.PinnedHeaderCallBack;
import com.pelvara.oa.model.CrmModel.ContactModel;

/**
 * A contact row of ContactListFragment opens that contact in CrmContactActivity.
 */
class ContactCallBack implements PinnedHeaderCallBack {
    private final ContactListFragment fragment;

    ContactCallBack(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onContactClick(ContactModel contact) {
        // A null contact is ignored, and so is a tap after the fragment has lost its activity,
        // since the intent needs that context.
        if (contact == null || fragment.getActivity() == null) {
            return;
        }
        fragment.startActivity(CrmContactActivity.createIntentWithContact(fragment.getActivity(), contact.getId()));
    }
}
