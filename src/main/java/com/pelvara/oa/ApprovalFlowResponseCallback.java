package com.pelvara.oa;

import com.pelvara.oa.net.ApprovalFlowApi$ApprovalFlowApiResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET of the approval flows of a BaseDetailActivity item: the flows are shown; when the
 * process row asked for them, the flow picker opens (request 16).
 */
class ApprovalFlowResponseCallback implements BasicResponse.APIFinishCallback {
    private final BaseDetailActivity activity;

    ApprovalFlowResponseCallback(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.hintText.setText("");
        boolean open = activity.openFlowsWhenLoaded;
        activity.openFlowsWhenLoaded = false;
        if (activity.isFinishing()) {
            return;
        }
        if (!ApiResults.ok(response) || !(response instanceof ApprovalFlowApi$ApprovalFlowApiResponse)) {
            ApiResults.toastFailure(activity, response);
            return;
        }
        activity.approvalFlows.clear();
        activity.approvalFlows.addAll(((ApprovalFlowApi$ApprovalFlowApiResponse) response).mApprovalFlows);
        activity.refreshProcessView();
        if (open) {
            activity.startActivityForResult(ApprovalSelectActivity.createIntent(activity,
                    activity.reimburse.getProcessId(), activity.approvalFlows, activity.reimburse.getType()), 16);
        }
    }
}
