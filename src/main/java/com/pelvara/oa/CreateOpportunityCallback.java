package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to creating an opportunity on CreateOpportunityActivity: on success the opportunity
 * lists are told (the CRM data syncs) and the screen closes with RESULT_OK; otherwise the
 * server's message shows.
 */
class CreateOpportunityCallback implements BasicResponse.APIFinishCallback {
    private final CreateOpportunityActivity activity;

    CreateOpportunityCallback(CreateOpportunityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (ApiResults.ok(response)) {
            CustomerManager.getInstance().refreshAsync();
            EventBus.getDefault().post(new OnOpportunityChangedEvent());
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
