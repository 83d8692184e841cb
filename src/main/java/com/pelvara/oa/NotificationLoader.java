package com.pelvara.oa;

import com.pelvara.oa.model.NotificationData;
import com.pelvara.oa.net.NotificationListApi;
import com.pelvara.oa.net.NotificationListApi$NotificationListResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the notifications for the notification screens (off the UI thread): the whole list is
 * fetched from the server (sync from version 0, up to 1000) and filtered — by type codes
 * (objectType), by unread, then a page from the offset.
 */
final class NotificationLoader {
    static final int PAGE_SIZE = 20;

    private NotificationLoader() {
    }

    /**
     * @param types comma separated type codes, or null/empty for all
     * @param unreadOnly only those still unread
     * @param offset position of the page's first notification
     * @param limit page size, or 0 for all
     */
    static List<NotificationData> load(String types, boolean unreadOnly, int offset, int limit) {
        List<NotificationData> result = new ArrayList<NotificationData>();
        BasicResponse response = new PelvaraSyncRestClient().executeSync(new NotificationListApi("0", "1000"));
        if (!ApiResults.ok(response) || !(response instanceof NotificationListApi$NotificationListResponse)) {
            return result;
        }
        NotificationListApi$NotificationListResponse list = (NotificationListApi$NotificationListResponse) response;
        if (list.notificationListData == null || list.notificationListData.changes == null) {
            return result;
        }
        List<String> wanted = new ArrayList<String>();
        if (types != null && types.length() > 0) {
            Collections.addAll(wanted, types.split(","));
        }
        for (NotificationData data : list.notificationListData.changes) {
            if (!wanted.isEmpty() && !wanted.contains(data.objectType)) {
                continue;
            }
            if (unreadOnly && !isUnread(data)) {
                continue;
            }
            result.add(data);
        }
        int from = Math.min(Math.max(offset, 0), result.size());
        int to = limit > 0 ? Math.min(from + limit, result.size()) : result.size();
        return new ArrayList<NotificationData>(result.subList(from, to));
    }

    static boolean isUnread(NotificationData data) {
        return data.unread != null && !"0".equals(data.unread) && data.unread.length() > 0;
    }
}
