package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * The "leave editing?" prompt of CrmCustomerActivity, 取消  keeps editing.
 */
class ExitEditCancelListener extends DialogClickListener {
    private final CrmCustomerActivity activity;

    ExitEditCancelListener(CrmCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        activity.dismissTitleDialog();
    }
}
