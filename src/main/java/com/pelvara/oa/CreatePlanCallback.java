package com.pelvara.oa;

import com.pelvara.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to creating a plan on CrmPayPlanActivity: on success the contract's plan list is told
 * (OnContractPlanChangedEvent) and the screen closes; otherwise the server's message shows.
 */
class CreatePlanCallback implements BasicResponse.APIFinishCallback {
    private final CrmPayPlanActivity activity;

    CreatePlanCallback(CrmPayPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            EventBus.getDefault().post(new OnContractPlanChangedEvent());
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
