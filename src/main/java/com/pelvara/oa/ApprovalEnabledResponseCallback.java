package com.pelvara.oa;

import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.net.ApprovalEnabledApi$ApprovalEnabledApiResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to whether approval flows are on for the item's type (BaseDetailActivity without submit
 * rights): when on, the flows are loaded and shown; when off, the row says there is no process.
 */
class ApprovalEnabledResponseCallback implements BasicResponse.APIFinishCallback {
    private final BaseDetailActivity activity;
    private final Reimburse reimburse;

    ApprovalEnabledResponseCallback(BaseDetailActivity activity, Reimburse reimburse) {
        this.activity = activity;
        this.reimburse = reimburse;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof ApprovalEnabledApi$ApprovalEnabledApiResponse
                && ((ApprovalEnabledApi$ApprovalEnabledApiResponse) response).mBooleanEnabled) {
            BaseDetailActivity.requestApprovalFlows(activity, reimburse);
        } else {
            activity.processText.setText(R.string.no_approval_process);
        }
    }
}
