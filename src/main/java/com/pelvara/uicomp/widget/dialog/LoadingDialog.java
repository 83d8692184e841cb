/*
 * Builds a dialog with no title bar, holding a horizontal row of a spinner and a message. The
 * layout is made in code, and the message stays hidden until a setMessage overload sets its text
 * and shows it.
 */
package com.pelvara.uicomp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional message while work runs.
 */
public class LoadingDialog extends Dialog {

    private final TextView mMessageView;

    public LoadingDialog(Context context) {
        super(context);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mMessageView = new TextView(context);
        mMessageView.setPadding(padding, 0, 0, 0);
        // Hidden until setMessage, so a dialog without a message shows only the spinner.
        mMessageView.setVisibility(View.GONE);
        layout.addView(mMessageView);
        setContentView(layout);
        // Taps outside do not close it; Back still cancels, since the dialog stays cancelable.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(int resId) {
        mMessageView.setText(resId);
        mMessageView.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(View.VISIBLE);
    }
}
