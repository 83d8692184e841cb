/*
 * Starts the CRM contact screen from the intent CrmContactActivity builds for the contact's id,
 * using the adapter's context. Unlike ContactItemClickListener, it never goes through a callback.
 */
package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.CrmContactActivity;
import com.pelvara.oa.model.CrmModel.ContactModel;

/**
 * The card of a CRM contact row opens the contact.
 */
public class ContactCardClickListener implements View.OnClickListener {

    private final ContactPinnedHeaderAdapter adapter;
    private final ContactModel contact;

    public ContactCardClickListener(ContactPinnedHeaderAdapter adapter, ContactModel contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        adapter.mContext.startActivity(CrmContactActivity.createIntentWithContact(adapter.mContext, contact.getId()));
    }
}
