/*
 * Handles the reset-password response, and the progress dialog always closes. On success it toasts
 * the server's message (or a default), opens the login screen and finishes this one. On failure it
 * toasts the server's failure text.
 */
package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of resetting the password (ResetPasswordStepTwoActivity): on success the user signs in
 * again with the new password.
 */
class SetPasswordCallback implements BasicResponse.APIFinishCallback {
    private final ResetPasswordStepTwoActivity activity;

    SetPasswordCallback(ResetPasswordStepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            ApiResults.toast(activity, ApiResults.message(response, "密码已重置，请重新登录"));
            Intent intent = new Intent(activity, OALoginActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses a login activity already in the back stack and
            // finishes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
