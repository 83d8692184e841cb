/*
 * A title-less dialog whose only content is a spinner on a transparent window.
 */
package com.pelvara.uicomp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small spinner over the screen while a request runs; Back dismisses it.
 */
public class SmallLoadingDialog extends Dialog {

    public SmallLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) {
            // The clear window background leaves just the spinner visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * Dismisses only while shown, so calling it twice is harmless.
     */
    public void closeDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
