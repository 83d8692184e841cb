package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * The "leave editing?" prompt of CrmCustomerActivity, 确定  leaves editing; a new customer's screen closes, an existing one shows the customer again.
 */
class ExitEditConfirmListener extends DialogClickListener {
    private final CrmCustomerActivity activity;

    ExitEditConfirmListener(CrmCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        activity.dismissTitleDialog();
        if (activity.customer == null || activity.customer.getId() == -1L) {
            activity.finish();
            return;
        }
        activity.editing = false;
        activity.refreshEditable();
        activity.saveButton.setText("编辑");
        activity.refreshDetail();
    }
}
