package com.pelvara.oa;

import com.pelvara.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to saving a change of a plan on CrmPayPlanActivity: on success the contract's plan list
 * is told and the plan is reloaded; otherwise the server's message shows and the plan is reloaded
 * to undo the change on screen.
 */
class UpdatePlanCallback implements BasicResponse.APIFinishCallback {
    private final CrmPayPlanActivity activity;

    UpdatePlanCallback(CrmPayPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response)) {
            EventBus.getDefault().post(new OnContractPlanChangedEvent());
        } else {
            ApiResults.toastFailure(activity, response);
        }
        CrmPayPlanActivity.loadPlanDetail(activity);
    }
}
