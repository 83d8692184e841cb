package com.pelvara.oa;

import android.app.Activity;
import android.view.View;

/**
 * "确定" on CorporationRegisterInfo accepts the registration details and closes (RESULT_OK).
 */
class RegisterConfirmListener implements View.OnClickListener {
    private final CorporationRegisterInfo activity;

    RegisterConfirmListener(CorporationRegisterInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
