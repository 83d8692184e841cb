/*
 * Closes the first-visit hint dialog of ContactBookDefaultActivity when its button is tapped.
 */
package com.pelvara.oa;

import android.app.Dialog;
import android.view.View;

/**
 * "知道了" on the first-visit hint of ContactBookDefaultActivity closes it.
 */
class FirstTimeDialogClickListener implements View.OnClickListener {
    private final ContactBookDefaultActivity activity;
    private final Dialog dialog;

    FirstTimeDialogClickListener(ContactBookDefaultActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed only while it is still shown and the activity is not finishing;
        // otherwise the tap does nothing.
        if (dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
