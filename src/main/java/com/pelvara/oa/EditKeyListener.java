/*
 * Handles delete on the comment input. When the cursor is collapsed and the text before it ends
 * with a mention value from activity.mentions, with or without the contact_at_after suffix, that
 * whole span is removed and the key is consumed.
 */
package com.pelvara.oa;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

/**
 * Delete in the comment input of CommentActivity: right after an "@name" mention the whole
 * mention goes at once (its person is then not mentioned any more).
 */
class EditKeyListener implements View.OnKeyListener {
    private final CommentActivity activity;

    EditKeyListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of delete on an EditText is handled; any other event goes to the
        // default handling.
        if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN || !(v instanceof EditText)) {
            return false;
        }
        EditText input = (EditText) v;
        int end = input.getSelectionStart();
        // With a selection, or with the cursor at the start, the normal delete applies.
        if (end != input.getSelectionEnd() || end <= 0) {
            return false;
        }
        Editable text = input.getText();
        String before = text.subSequence(0, end).toString();
        String after = activity.getString(R.string.contact_at_after);
        // The first matching entry in the map's iteration order is deleted.
        for (Map.Entry<String, String> mention : activity.mentions.entrySet()) {
            // The longer form with the suffix is tried first. For a value "@Li" and a
            // one-character suffix, text ending in "@Li" plus the suffix loses four characters.
            String full = mention.getValue() + after;
            String found = before.endsWith(full) ? full : before.endsWith(mention.getValue()) ? mention.getValue() : null;
            if (found != null) {
                // The span is deleted straight from the Editable, and returning true stops the
                // default delete from removing another character.
                text.delete(end - found.length(), end);
                return true;
            }
        }
        return false;
    }
}
