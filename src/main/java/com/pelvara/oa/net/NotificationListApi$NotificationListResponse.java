/*
 * Reads data as a string and, when it is non-empty, hands JsonUtils.parseObject of it to
 * NotificationListData.builder. A reply with no data key keeps the empty default, so
 * notificationListData stays null.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.model.NotificationListData;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListApi$NotificationListResponse extends BasicResponse {
    final NotificationListApi api;
    public NotificationListData notificationListData;


    public NotificationListApi$NotificationListResponse(final NotificationListApi api,
                                    final JSONObject json) throws JSONException {
        super(json);
        this.api = api;
        // The empty default lets the TextUtils.isEmpty check below skip parsing when data is
        // absent.
        String data = "";
        if (json != null && json.has("data")) {
            data = json.getString("data");
        }
        if (!TextUtils.isEmpty(data)) {
            notificationListData = NotificationListData.builder(JsonUtils.parseObject(data));
        }
    }
}
