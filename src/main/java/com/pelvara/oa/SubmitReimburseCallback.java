package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of saving an edited reimbursement (ReimburseEditActivity): the approval lists reload and
 * the screen closes with RESULT_OK.
 */
class SubmitReimburseCallback implements BasicResponse.APIFinishCallback {
    private final ReimburseEditActivity activity;

    SubmitReimburseCallback(ReimburseEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.hideLoading();
        if (ApiResults.ok(response)) {
            EventBus.getDefault().post(new ReimburseFinishedEvent());
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
