package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of the approve/reject request of RejectApprovalActivity: on success the approval lists
 * reload and the screen closes with RESULT_OK; otherwise the failure is told.
 */
class ApprovalApproveCallback implements BasicResponse.APIFinishCallback {
    private final RejectApprovalActivity activity;

    ApprovalApproveCallback(RejectApprovalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        RejectApprovalActivity.dismissLoadingDialog(activity);
        if (ApiResults.ok(response)) {
            EventBus.getDefault().post(new ReimburseFinishedEvent());
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
