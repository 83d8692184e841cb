package com.pelvara.oa;

import com.pelvara.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to saving an opportunity's information on CreateOpportunityActivity: on success the
 * opportunity screens are told (the CRM data syncs); otherwise the server's message shows. The
 * opportunity is loaded again either way.
 */
class UpdateOpportunityCallback implements BasicResponse.APIFinishCallback {
    private final CreateOpportunityActivity activity;

    UpdateOpportunityCallback(CreateOpportunityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response)) {
            CustomerManager.getInstance().refreshAsync();
            EventBus.getDefault().post(new OnOpportunityChangedEvent());
        } else {
            ApiResults.toastFailure(activity, response);
        }
        activity.loadOpportunity(activity.opportunityId);
    }
}
