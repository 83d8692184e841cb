package com.pelvara.oa.views;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Once a notification is marked read, its category shows no unread and the counts refresh.
 */
public class NotificationReadCallback implements BasicResponse.APIFinishCallback {

    private final NotificationCenterView view;
    private final NotificationTypeModel model;

    public NotificationReadCallback(NotificationCenterView view, NotificationTypeModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (response != null && response.status == 0) {
            model.data.unread = "0";
            model.count = 0;
            view.notityRefreshUnread();
        }
    }
}
