/*
 * Wraps a like-list reply: when the JSON has a data key, LikeData.buildList is given that object
 * and the name items to build likeDataList. Without data, likeDataList stays null rather than
 * empty.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.LikeData;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationLikeListApi$NotificationLikeListResponse extends BasicResponse {
    final NotificationLikeListApi api;
    public List<LikeData> likeDataList;


    public NotificationLikeListApi$NotificationLikeListResponse(final NotificationLikeListApi api,
                                        final JSONObject json) throws JSONException {
        super(json);
        this.api = api;
        if (json != null && json.has("data")) {
            likeDataList = LikeData.buildList(JsonUtils.readObject(json, "data"), "items");
        }
    }
}
