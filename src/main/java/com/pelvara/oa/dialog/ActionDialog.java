/*
 * Builds a bottom action sheet from a list of labels. Each label becomes a row whose click closes
 * the sheet and reports that row's position to the listener, and a cancel row always ends the
 * list. setActions empties the panel first, so it can be called again to replace the rows.
 */
package com.pelvara.oa.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.oa.R;

/**
 * An action sheet: the rows given to setActions and "取消". A tap closes the sheet and calls
 * listener.onAction(index) with the row's position.
 */
public class ActionDialog extends BaseDialog {

    public interface OnActionListener {
        void onAction(int index);
    }

    private final OnActionListener listener;
    private final LinearLayout panel;

    public ActionDialog(Context context, OnActionListener listener) {
        super(context);
        this.listener = listener;
        panel = createPanel();
        // An empty list still adds the cancel row, so the panel has content before setPanel runs.
        setActions(new String[0]);
        setPanel(panel, true);
    }

    public ActionDialog(Context context, OnActionListener listener, String... actions) {
        this(context, listener);
        setActions(actions);
    }

    public void setActions(String... actions) {
        panel.removeAllViews();
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                // Copied into a final local so that each click listener keeps its own position;
                // for example, the third label reports 2.
                final int index = i;
                addOption(panel, 0, actions[i], TEXT_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is already closed when the listener runs.
                        dismiss();
                        if (listener != null) {
                            listener.onAction(index);
                        }
                    }
                });
            }
        }
        addOption(panel, R.id.dialog_cancel_btn, "取消", HINT_COLOR, dismissOnClick());
    }
}
