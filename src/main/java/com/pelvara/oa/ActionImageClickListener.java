/*
 * Click handler that calls showPopup on ReimburseChildDetailEditActivity, where all of the popup's
 * behaviour lives.
 */
package com.pelvara.oa;

import android.view.View;

/**
 * The "+" icon of ReimburseChildDetailEditActivity opens its action sheet.
 */
class ActionImageClickListener implements View.OnClickListener {
    private final ReimburseChildDetailEditActivity activity;

    ActionImageClickListener(ReimburseChildDetailEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPopup();
    }
}
