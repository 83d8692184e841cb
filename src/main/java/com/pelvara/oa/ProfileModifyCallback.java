package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.app.oa.work.activity.OASplashActivity;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to saving name and avatar on RegisterStepThreeActivity, the last registration step: on
 * success the user is stored and the app starts over from the splash screen (which signs in);
 * otherwise the server's message shows.
 */
class ProfileModifyCallback implements BasicResponse.APIFinishCallback {
    private final RegisterStepThreeActivity activity;

    ProfileModifyCallback(RegisterStepThreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.user.save(activity);
            Intent intent = new Intent(activity, OASplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
