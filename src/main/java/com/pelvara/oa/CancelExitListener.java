/*
 * Closes the prompt through the activity's dismissTitleDialog and keeps no dialog reference of its
 * own; the screen stays open.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * "取消" of the leave question on CreateOpportunityActivity: stays.
 */
class CancelExitListener extends DialogClickListener {
    private final CreateOpportunityActivity activity;

    CancelExitListener(CreateOpportunityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        activity.dismissTitleDialog();
    }
}
