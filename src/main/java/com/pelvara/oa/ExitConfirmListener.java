package com.pelvara.oa;

import com.pelvara.oa.dialog.ConfirmDialog2;

/**
 * "退出" confirmed while a registration page of WebActivity is still loading: leaves.
 */
class ExitConfirmListener implements ConfirmDialog2.ConfirmDialogListener {
    private final WebActivity activity;

    ExitConfirmListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(ConfirmDialog2 dialog) {
        dialog.dismiss();
        activity.finish();
    }
}
