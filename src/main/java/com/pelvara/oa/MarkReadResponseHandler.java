package com.pelvara.oa;

import com.pelvara.oa.model.NotificationData;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to marking a notification read on NotificationCenterActivity: the row shows it read and
 * the unread counts elsewhere are refreshed.
 */
class MarkReadResponseHandler implements BasicResponse.APIFinishCallback {
    private final NotificationCenterActivity activity;
    private final NotificationData notification;

    MarkReadResponseHandler(NotificationCenterActivity activity, NotificationData notification) {
        this.activity = activity;
        this.notification = notification;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (ApiResults.ok(response)) {
            notification.unread = "0";
            activity.adapter.notifyDataSetChanged();
            activity.sendRefreshBroadcast();
        }
    }
}
