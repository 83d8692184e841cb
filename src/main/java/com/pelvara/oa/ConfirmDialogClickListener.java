package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * "确定" of the leave question on ReceivableMoneyRecordActivity: the new record is dropped and the
 * screen closes.
 */
class ConfirmDialogClickListener extends DialogClickListener {
    private final ReceivableMoneyRecordActivity activity;

    ConfirmDialogClickListener(ReceivableMoneyRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        activity.finish();
    }
}
