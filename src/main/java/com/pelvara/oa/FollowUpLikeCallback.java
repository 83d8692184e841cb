package com.pelvara.oa;

import com.pelvara.oa.crm.event.OnReplyOrLikeChangedEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to liking or unliking a follow-up record (CrmFollowUpActivity): on success the like count
 * and icon change and the lists are told; otherwise the server's message shows.
 */
class FollowUpLikeCallback implements BasicResponse.APIFinishCallback {
    private final CrmFollowUpActivity activity;

    FollowUpLikeCallback(CrmFollowUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (ApiResults.ok(response)) {
            CrmFollowUpActivity.updateLikeState(activity);
            CrmFollowUpActivity.showLikeToast(activity);
            EventBus.getDefault().post(new OnReplyOrLikeChangedEvent());
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
