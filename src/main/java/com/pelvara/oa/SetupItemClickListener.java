package com.pelvara.oa;

import android.view.View;

/**
 * The card recognition row of CrmSetupActivity opens the choice of how cards are read.
 */
class SetupItemClickListener implements View.OnClickListener {
    private final CrmSetupActivity activity;

    SetupItemClickListener(CrmSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View row = activity.findViewById(R.id.ll_recognition_mode);
        activity.onClick(row != null ? row : v);
    }
}
