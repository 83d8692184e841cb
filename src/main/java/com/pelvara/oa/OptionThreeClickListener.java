/*
 * Cancel only closes the popup, leaving the entry and the screen as they were.
 */
package com.pelvara.oa;

import android.view.View;

/**
 * Third choice of ReimburseChildDetailEditActivity's sheet: cancel.
 */
class OptionThreeClickListener implements View.OnClickListener {
    private final ReimburseChildDetailEditActivity activity;

    OptionThreeClickListener(ReimburseChildDetailEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupDialog.dismiss();
    }
}
