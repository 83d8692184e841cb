package com.pelvara.oa;

import com.pelvara.oa.dialog.ConfirmDialog2;

/**
 * "我知道了" on the "account deleted" notice of DepartmentNavigationFragmentActivity closes it.
 */
class AccountDeletedDialogCallback implements ConfirmDialog2.ConfirmDialogListener {
    private final DepartmentNavigationFragmentActivity activity;

    AccountDeletedDialogCallback(DepartmentNavigationFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(ConfirmDialog2 dialog) {
        dialog.dismiss();
    }
}
