/*
 * When run, focuses CommentActivity's comment input and asks the input method manager to show the
 * soft keyboard for it without forcing it.
 */
package com.pelvara.oa;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shortly after CommentActivity opens, the comment input takes the focus with the keyboard.
 */
class ShowKeyboardRunnable implements Runnable {
    private final CommentActivity activity;

    ShowKeyboardRunnable(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        View input = activity.findViewById(R.id.comment_contentInput);
        // A missing view or a finishing screen leaves nothing to focus.
        if (input == null || activity.isFinishing()) {
            return;
        }
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If getSystemService returns null, only the focus moves and no keyboard is requested.
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
