/*
 * Hides the soft keyboard whenever the given layout of ContactBookGlobalSearchActivity is touched.
 */
package com.pelvara.oa;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Touching the empty area of ContactBookGlobalSearchActivity hides the keyboard.
 */
class LayoutTouchListener implements View.OnTouchListener {
    private final ContactBookGlobalSearchActivity activity;
    private final View layout;

    LayoutTouchListener(ContactBookGlobalSearchActivity activity, View layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the layout passed in is used, not that of the touched view.
        imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
        // False leaves the touch unconsumed, so normal touch handling of the view continues.
        return false;
    }
}
