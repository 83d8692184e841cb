/*
 * On a tap, finds the row's notification, fires a mark-read request if the notification is unread,
 * and opens the detail at once without waiting for that request.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvara.oa.model.NotificationData;
import com.pelvara.oa.net.NotificationReadApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.util.List;

/**
 * A tapped notification of NotificationTypeListActivity opens its item; an unread one is marked
 * read (status "3") and the unread counts refreshed.
 */
class TypeListItemClickListener implements AdapterView.OnItemClickListener {
    private final NotificationTypeListActivity activity;

    TypeListItemClickListener(NotificationTypeListActivity activity) {
        this.activity = activity;
    }

    /** The notification at a list position (header rows skipped), or null. */
    static NotificationData at(AdapterView<?> parent, int position, List<NotificationData> list) {
        // For example, with one header view, position 3 maps to index 2, while position 0 (the
        // header) gives -1 and so null.
        int index = position - (parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount() : 0);
        // An index past the end of the list also gives null.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final NotificationData data = at(parent, position, activity.notifications);
        if (data == null) {
            return;
        }
        // Only unread notifications get the mark-read call; read ones simply open.
        if (NotificationLoader.isUnread(data)) {
            NotificationReadApi api = new NotificationReadApi(data.id, "3");
            new PelvaraHttpResponseHandler(activity, api, new BasicResponse.APIFinishCallback() {
                @Override
                public void OnRemoteApiFinish(BasicResponse response) {
                    // On failure nothing changes locally, so the row stays unread.
                    if (ApiResults.ok(response)) {
                        // Setting the local flag to "0" lets the row redraw as read without
                        // reloading the list.
                        data.unread = "0";
                        activity.adapter.notifyDataSetChanged();
                        // Other screens learn of the change through this broadcast.
                        activity.sendRefreshBroadcast();
                    }
                }
            });
            PelvaraRestClient.execute(api);
        }
        // The detail opens straight away, so it runs alongside the pending mark-read request.
        NotificationCenterActivity.openNotificationDetail(activity, data.objectType, data.objectId, data.subType);
    }
}
