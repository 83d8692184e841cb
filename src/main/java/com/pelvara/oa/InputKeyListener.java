/*
 * Lets one Delete press in ChatMessageActivity's input remove a whole bracketed emoticon code just
 * before the cursor; returning true keeps the default delete from also running.
 */
package com.pelvara.oa;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Delete in the text input of ChatMessageActivity: right after an emoticon code ("[微笑]") the whole
 * code goes at once.
 */
class InputKeyListener implements View.OnKeyListener {
    private final ChatMessageActivity activity;

    InputKeyListener(ChatMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN || !(v instanceof EditText)) {
            return false;
        }
        EditText input = (EditText) v;
        int end = input.getSelectionStart();
        // A selected range, or a cursor at the start, falls back to the normal delete.
        if (end != input.getSelectionEnd() || end <= 0) {
            return false;
        }
        Editable text = input.getText();
        if (text.charAt(end - 1) != ']') {
            return false;
        }
        // E.g. "ab[微笑]" with the cursor at 6: ']' is at 5, '[' is found at 2, and 6 - 2 = 4 chars
        // are removed; a span longer than 8 chars, brackets included, is not treated as a code.
        int open = text.toString().lastIndexOf('[', end - 1);
        if (open < 0 || end - open > 8) {
            return false;
        }
        text.delete(open, end);
        return true;
    }
}
