package com.pelvara.oa;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Shortly after SearchByTypeActivity opens without a keyword: the keyword input takes the focus
 * with the keyboard.
 */
class InitialLoadRunnable implements Runnable {
    private final SearchByTypeActivity activity;

    InitialLoadRunnable(SearchByTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(activity.searchInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
