/*
 * Builds a plain notice dialog from the BaseDialog helpers: an optional title, the message, and a
 * one-button bar whose button closes the dialog.
 */
package com.pelvara.oa.dialog;

import android.content.Context;
import android.widget.LinearLayout;

import com.pelvara.oa.R;

/**
 * A message with a single "知道了" button that closes it.
 */
public class MessageDialog extends BaseDialog {

    public MessageDialog(Context context, String message) {
        this(context, null, message);
    }

    public MessageDialog(Context context, String title, String message) {
        super(context);
        LinearLayout panel = createPanel();
        // A null or empty title adds no title row, so the message sits at the top of the panel.
        if (title != null && title.length() > 0) {
            addTitle(panel, title);
        }
        addMessage(panel, message);
        LinearLayout bar = addButtonBar(panel);
        addButton(bar, R.id.dialog_confirm_btn, "知道了", ACCENT_COLOR, dismissOnClick());
        setPanel(panel, false);
    }
}
