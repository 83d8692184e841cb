/*
 * Only dismisses the leave-question dialog, so CrmPayPlanActivity stays open with its plan
 * untouched.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;
import com.pelvara.uicomp.widget.dialog.TitleContentDialog;

/**
 * "取消" of the leave question on CrmPayPlanActivity: stays.
 */
class PayPlanCancelExitListener extends DialogClickListener {
    private final TitleContentDialog dialog;

    /**
     * The activity argument is not kept; only the dialog is needed.
     */
    PayPlanCancelExitListener(CrmPayPlanActivity activity, TitleContentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void logic(View v) {
        dialog.dismiss();
    }
}
