package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.approval.element.event.ApprovalCloseEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of handing an approval to someone else (ApprovalDeputeActivity): the approval screens
 * close, the lists reload, and this screen returns RESULT_OK.
 */
class DeputeCallback implements BasicResponse.APIFinishCallback {
    private final ApprovalDeputeActivity activity;

    DeputeCallback(ApprovalDeputeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        ApprovalDeputeActivity.dismissProgressDialog(activity);
        if (ApiResults.ok(response)) {
            EventBus.getDefault().post(new ReimburseFinishedEvent());
            EventBus.getDefault().post(new ApprovalCloseEvent());
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
