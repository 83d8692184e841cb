package com.pelvara.oa;

import com.pelvara.oa.dialog.MessageConfirmDialog;

/**
 * "退出" confirmed while a registration page of WebActivity is still loading: leaves.
 */
class ExitConfirmListener implements MessageConfirmDialog.ConfirmDialogListener {
    private final WebActivity activity;

    ExitConfirmListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(MessageConfirmDialog dialog) {
        dialog.dismiss();
        activity.finish();
    }
}
