package com.pelvara.oa;

import com.pelvara.oa.net.ApprovalFormDetailApi$GetApprovalFormDetailApiResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET of the form of an approval type for GeneralApprovalActivity: the form is built;
 * on failure the message shows and back closes the screen.
 */
class FormDetailResponseHandler implements BasicResponse.APIFinishCallback {
    private final GeneralApprovalActivity activity;

    FormDetailResponseHandler(GeneralApprovalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof ApprovalFormDetailApi$GetApprovalFormDetailApiResponse
                && ((ApprovalFormDetailApi$GetApprovalFormDetailApiResponse) response).data != null) {
            activity.options = ((ApprovalFormDetailApi$GetApprovalFormDetailApiResponse) response).data;
            GeneralApprovalActivity.initWithOptions(activity, activity.options);
        } else {
            GeneralApprovalActivity.showLoadError(activity,
                    ApiResults.message(response, "您当前的网络状态不佳或不可用"));
        }
    }
}
