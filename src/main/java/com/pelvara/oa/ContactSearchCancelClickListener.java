/*
 * Cancels the checkable global contact search: hides the soft keyboard bound to the tapped view's
 * window, then finishes the activity without setting a result.
 */
package com.pelvara.oa;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * "取消" on ContactBookGlobalSearchCheckableActivity hides the keyboard and closes without
 * handing back a selection.
 */
class ContactSearchCancelClickListener implements View.OnClickListener {
    private final ContactBookGlobalSearchCheckableActivity activity;

    ContactSearchCancelClickListener(ContactBookGlobalSearchCheckableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The tapped view's window token picks the window whose keyboard is closed.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        activity.finish();
    }
}
