package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.net.VerifyApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to POST profile/verify of RegisterStepOneActivity: on success the verified user goes on to RegisterStepTwoActivity under
 * "verify_user" and this step closes; otherwise the server's message is shown.
 */
class VerifyResponseCallback implements BasicResponse.APIFinishCallback {
    private final RegisterStepOneActivity activity;

    VerifyResponseCallback(RegisterStepOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response) && response instanceof VerifyApi.VerifyApiResponse) {
            Intent intent = new Intent(activity, RegisterStepTwoActivity.class);
            intent.putExtra("verify_user", ((VerifyApi.VerifyApiResponse) response).mUser);
            activity.startActivity(intent);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
