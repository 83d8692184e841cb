/*
 * Finishes SuccessfulApplicationInfoActivity on any click of the view it is attached to, without
 * setting a result.
 */
package com.pelvara.oa;

import android.view.View;

/**
 * Back on SuccessfulApplicationInfoActivity: closes the screen.
 */
class SuccessfulApplicationInfoBackListener implements View.OnClickListener {
    private final SuccessfulApplicationInfoActivity activity;

    SuccessfulApplicationInfoBackListener(SuccessfulApplicationInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
