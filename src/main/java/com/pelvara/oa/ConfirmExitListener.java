package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * "确定" of the leave question on CreateOpportunityActivity: the changes are dropped and the screen
 * closes.
 */
class ConfirmExitListener extends DialogClickListener {
    private final CreateOpportunityActivity activity;

    ConfirmExitListener(CreateOpportunityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        activity.dismissTitleDialog();
        activity.finish();
    }
}
