package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of setting the password during registration (RegisterStepTwoActivity): the user goes on
 * to the last step (name and avatar) with the new password.
 */
class RegisterPasswordCallback implements BasicResponse.APIFinishCallback {
    private final RegisterStepTwoActivity activity;

    RegisterPasswordCallback(RegisterStepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.user.setPassword(activity.passwordEdit.getText().toString());
            Intent intent = new Intent(activity, RegisterStepThreeActivity.class);
            intent.putExtra("verify_user", activity.user);
            activity.startActivity(intent);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
