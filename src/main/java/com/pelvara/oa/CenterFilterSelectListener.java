/*
 * Applies a SelectionDialog choice to NotificationCenterActivity. Mark-all-read calls the server
 * and returns early; every other choice sets the unread filter and reloads.
 */
package com.pelvara.oa;

import com.pelvara.oa.dialog.SelectionDialog;
import com.pelvara.oa.net.NotificationMarkAllReadApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

/**
 * The filter of NotificationCenterActivity: "全部" or "未读" reloads the list that way; "全部标为已读"
 * marks everything read and reloads.
 */
class CenterFilterSelectListener implements SelectionDialog.OnSelectionListener {
    private final NotificationCenterActivity activity;

    CenterFilterSelectListener(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionMade(int choice) {
        if (choice == SelectionDialog.MARK_ALL_READ) {
            NotificationMarkAllReadApi api = new NotificationMarkAllReadApi();
            // Runs when the server answers: on success it calls sendRefreshBroadcast and reloads
            // the list; otherwise it shows the failure. The current filter is kept either way.
            new PelvaraHttpResponseHandler(activity, api, new BasicResponse.APIFinishCallback() {
                @Override
                public void OnRemoteApiFinish(BasicResponse response) {
                    if (ApiResults.ok(response)) {
                        activity.sendRefreshBroadcast();
                        activity.reloadNotifications();
                    } else {
                        ApiResults.toastFailure(activity, response);
                    }
                }
            });
            PelvaraRestClient.execute(api);
            return;
        }
        // Any choice other than UNREAD, such as the all choice, clears the filter.
        activity.unreadOnly = choice == SelectionDialog.UNREAD;
        activity.reloadNotifications();
    }
}
