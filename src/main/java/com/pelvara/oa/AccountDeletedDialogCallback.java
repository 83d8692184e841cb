/*
 * Confirm handler for the account-deleted notice of DepartmentNavigationFragmentActivity; its OK
 * button only dismisses the dialog.
 */
package com.pelvara.oa;

import com.pelvara.oa.dialog.MessageConfirmDialog;

/**
 * "我知道了" on the "account deleted" notice of DepartmentNavigationFragmentActivity closes it.
 */
class AccountDeletedDialogCallback implements MessageConfirmDialog.ConfirmDialogListener {
    private final DepartmentNavigationFragmentActivity activity;

    AccountDeletedDialogCallback(DepartmentNavigationFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(MessageConfirmDialog dialog) {
        // Only the dialog closes; no navigation or sign-out happens here.
        dialog.dismiss();
    }
}
