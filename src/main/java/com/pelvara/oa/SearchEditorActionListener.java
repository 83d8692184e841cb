/*
 * Handles every editor action of the global search box, whatever actionId or key event arrives. It
 * runs the shared SearchHelper on the box's current text and then hides the soft keyboard.
 */
package com.pelvara.oa;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * The keyboard's search key on ContactBookGlobalSearchActivity searches and hides the keyboard.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private final ContactBookGlobalSearchActivity activity;

    SearchEditorActionListener(ContactBookGlobalSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // SearchHelper.of reuses the instance cached on the activity; the helper trims the text
        // itself.
        SearchHelper.of(activity).search(v.getText().toString());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return true;
    }
}
