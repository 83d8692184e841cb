package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to the SMS code request (POST profile/activate) of ResetPasswordActivity: on success the code button starts
 * its 60 second countdown; otherwise the server's message is shown.
 */
class ActivateCallback implements BasicResponse.APIFinishCallback {
    private final ResetPasswordActivity activity;

    ActivateCallback(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.getCodeButton.startCountDown();
            activity.showToast(R.string.sms_code_sent);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
