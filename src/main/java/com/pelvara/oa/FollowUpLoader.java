package com.pelvara.oa;

import com.pelvara.oa.crm.model.CustomerPrincipal;
import com.pelvara.oa.net.CrmNet.GetFollowUpPeopleApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

/**
 * Off the UI thread, fetches the owner and joint follow-up people of the customer of
 * CustomerDetailActivity and shows how many they are.
 */
class FollowUpLoader implements Runnable {
    private final CustomerDetailActivity activity;

    FollowUpLoader(CustomerDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BasicResponse response = new PelvaraSyncRestClient()
                .executeSync(new GetFollowUpPeopleApi(Long.toString(activity.customerId)));
        if (ApiResults.ok(response) && response instanceof GetFollowUpPeopleApi.GetFollowUpPeopleResponse) {
            CustomerPrincipal principal = ((GetFollowUpPeopleApi.GetFollowUpPeopleResponse) response).mPeople;
            if (principal != null) {
                activity.principal = principal;
                activity.updateCommentCount((principal.principals != null ? principal.principals.size() : 0) + 1);
            }
        }
    }
}
