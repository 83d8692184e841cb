package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.dialog.ConfirmDialog;

/**
 * Confirming the second option of SecretActivity opens the change of the login mobile number
 * (request 3; the screen closes on its result 4).
 */
class RightOptionConfirmListener implements ConfirmDialog.OnConfirmListener {
    private final SecretActivity activity;

    RightOptionConfirmListener(SecretActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        activity.startActivityForResult(new Intent(activity, ChangeLoginAccountActivity.class), 3);
    }
}
