package com.pelvara.oa;

import com.pelvara.oa.dialog.ConfirmDialog;
import com.pelvara.oa.model.YXUser;

/**
 * Confirming the first option of SecretActivity opens the password change (the screen closes when
 * it reports success).
 */
class LeftOptionConfirmListener implements ConfirmDialog.OnConfirmListener {
    private final SecretActivity activity;

    LeftOptionConfirmListener(SecretActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        YXUser user = YXUser.currentUser(activity);
        ChangePwdActivity.start(activity, user == null ? "" : user.getPassword());
    }
}
