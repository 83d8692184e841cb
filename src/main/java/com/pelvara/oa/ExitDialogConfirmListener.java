package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * "确定" of the leave question on CrmContractActivity: the new contract is dropped and the screen
 * closes.
 */
class ExitDialogConfirmListener extends DialogClickListener {
    private final CrmContractActivity activity;

    ExitDialogConfirmListener(CrmContractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        activity.finish();
    }
}
