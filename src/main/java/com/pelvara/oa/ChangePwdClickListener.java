package com.pelvara.oa;

import android.view.View;

/**
 * The submit button of ChangePwdActivity checks the new password and sends it.
 */
class ChangePwdClickListener implements View.OnClickListener {
    private final ChangePwdActivity activity;

    ChangePwdClickListener(ChangePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.changePassword() == 0 && activity.progressBar != null) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
