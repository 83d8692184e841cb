package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to the SMS code request (POST profile/activate) of RegisterStepOneActivity: on success the code button starts
 * its 60 second countdown; otherwise the server's message is shown.
 */
class ActivateResponseCallback implements BasicResponse.APIFinishCallback {
    private final RegisterStepOneActivity activity;

    ActivateResponseCallback(RegisterStepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.codeButton.startCountDown();
            activity.showToast(R.string.sms_code_sent);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
