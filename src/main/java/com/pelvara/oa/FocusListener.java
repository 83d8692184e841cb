/*
 * Shows the soft keyboard for a PhotoChooseActicity text field each time it gains focus; losing
 * focus does nothing here.
 */
package com.pelvara.oa;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The text field of a PhotoChooseActicity: gaining focus brings up the keyboard.
 */
class FocusListener implements View.OnFocusChangeListener {
    private final PhotoChooseActicity activity;

    FocusListener(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The input method service is fetched from the activity on each focus gain, and a null
            // manager just skips showing the keyboard.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
