/*
 * Runs a global contact search on every text change in ContactBookGlobalSearchActivity's box,
 * through the activity's SearchHelper; the before and after hooks do nothing.
 */
package com.pelvara.oa;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in ContactBookGlobalSearchActivity's box searches as the text changes.
 */
class ContactSearchTextWatcher implements TextWatcher {
    private final ContactBookGlobalSearchActivity activity;

    ContactSearchTextWatcher(ContactBookGlobalSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null sequence is searched as empty text.
        SearchHelper.of(activity).search(s == null ? "" : s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
