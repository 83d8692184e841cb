/*
 * Handles the answer to reloading a plan. The progress dialog closes, and an answer that arrives
 * after the screen began closing is dropped. Only a successful ContractPlanDetailResponse that
 * carries a plan replaces the activity's plan and redraws the form; anything else toasts the
 * failure.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.ContractPlanDetailResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to reloading a plan on CrmPayPlanActivity: the form shows the fresh plan; a failure tells
 * the server's message.
 */
class PlanDetailCallback implements BasicResponse.APIFinishCallback {
    private final CrmPayPlanActivity activity;

    PlanDetailCallback(CrmPayPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof ContractPlanDetailResponse
                && ((ContractPlanDetailResponse) response).planDetail != null) {
            // The plan is kept on the activity as well as drawn, so the activity's field holds the
            // same plan the form now shows.
            activity.contractPlan = ((ContractPlanDetailResponse) response).planDetail;
            CrmPayPlanActivity.refreshPlan(activity, activity.contractPlan);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
