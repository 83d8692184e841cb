/*
 * Each edit of the contact search box is forwarded to ContactListFragment.filterContacts with the
 * box's whole current text; the before- and after-change callbacks do nothing.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The search box of ContactListFragment filters the contacts as the user types.
 */
class ContactSearchWatcher implements TextWatcher {
    private final ContactListFragment fragment;

    ContactSearchWatcher(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the full new text, not only the changed span.
        ContactListFragment.filterContacts(fragment, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
