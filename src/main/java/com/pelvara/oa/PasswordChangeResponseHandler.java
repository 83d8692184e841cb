/*
 * Hides the progress bar first, whatever the outcome. On success it stores newPassword on the
 * activity's current user, shows the server's message or a default text, returns RESULT_OK and
 * closes. On failure it only toasts, so the screen stays open for another try.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of changing the password (ChangePwdActivity): the stored user keeps the new password and
 * the screen closes; a failure is told.
 */
class PasswordChangeResponseHandler implements BasicResponse.APIFinishCallback {
    private final ChangePwdActivity activity;
    /**
     * The password comes from construction; the response is never read for it.
     */
    private final String newPassword;

    PasswordChangeResponseHandler(ChangePwdActivity activity, String newPassword) {
        this.activity = activity;
        this.newPassword = newPassword;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
        if (ApiResults.ok(response)) {
            // With no current user loaded, nothing is saved, yet success is still shown and the
            // screen closes.
            if (activity.currentUser != null) {
                activity.currentUser.setPassword(newPassword);
                activity.currentUser.save(activity);
            }
            ApiResults.toast(activity, ApiResults.message(response, "密码修改成功"));
            activity.setResult(android.app.Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
