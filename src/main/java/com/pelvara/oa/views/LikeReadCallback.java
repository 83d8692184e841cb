/*
 * Callback for the mark-likes-read request that triggers the view's unread refresh on success.
 */
package com.pelvara.oa.views;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Once the likes are marked read, the unread counts refresh.
 */
public class LikeReadCallback implements BasicResponse.APIFinishCallback {

    private final NotificationCenterView view;

    public LikeReadCallback(NotificationCenterView view) {
        this.view = view;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // Status 0 counts as success; a null response or any other status leaves the counts as
        // they are.
        if (response != null && response.status == 0) {
            view.notityRefreshUnread();
        }
    }
}
