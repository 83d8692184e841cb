package com.pelvara.oa;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Brings the keyboard up for YXEditTextActivity's field once the screen is shown (run from a
 * timer, so the work is posted to the UI thread).
 */
class ShowKeyboardTask extends TimerTask {
    private final YXEditTextActivity activity;

    ShowKeyboardTask(YXEditTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.editText == null) {
                    return;
                }
                activity.editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(activity.editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
