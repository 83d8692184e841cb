/*
 * Builds a list of MyPostCreated objects from the data.items array of a reply, in the order
 * received. Fields are copied only when present and not null. The creator's nested type becomes
 * the item's type, with "1" used when there is no creator. Each item is stamped with the local
 * clock and appended to mList.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyPostCreated;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPostCreatedListApiResponse extends BasicResponse {
    final MyPostCreatedListApi api;
    public final List<MyPostCreated> mList = new ArrayList<>();

    public MyPostCreatedListApiResponse(MyPostCreatedListApi api, JSONObject response) throws JSONException {
        super(response);
        this.api = api;
        // A missing or mistyped data or items throws JSONException, and parseResponse returns
        // null. An empty array leaves mList empty.
        JSONArray dataArray = response.getJSONObject("data").getJSONArray("items");
        for (int i = 0; i < dataArray.length(); i++) {
            MyPostCreated myPostCreated = new MyPostCreated();
            JSONObject jsonObject = dataArray.getJSONObject(i);
            // isNull covers both an absent key and a JSON null, so {"id":"9","content":null} sets
            // only the post id.
            if (!jsonObject.isNull("id")) {
                myPostCreated.setPostCenterId(jsonObject.getString("id"));
            }
            if (!jsonObject.isNull("content")) {
                myPostCreated.setContent(jsonObject.getString("content"));
            }
            if (!jsonObject.isNull("notice")) {
                myPostCreated.setNotice(jsonObject.getString("notice"));
            }
            if (!jsonObject.isNull("commentCount")) {
                myPostCreated.setCommentCount(jsonObject.getString("commentCount"));
            }
            if (!jsonObject.isNull("likeCount")) {
                myPostCreated.setLikeCount(jsonObject.getString("likeCount"));
            }
            if (!jsonObject.isNull("attachments")) {
                myPostCreated.setAttachments(jsonObject.getString("attachments"));
            }
            if (!jsonObject.isNull("createdAt")) {
                myPostCreated.setCreatedAt(jsonObject.getString("createdAt"));
            }
            if (!jsonObject.isNull("createdById")) {
                myPostCreated.setCreatedById(jsonObject.getString("createdById"));
            }
            if (!jsonObject.isNull("createdBy")) {
                // getJSONObject throws if createdBy is not a JSON object or lacks type. That
                // aborts the whole parse and discards earlier items too.
                myPostCreated.setCreatedBy(jsonObject.getString("createdBy"));
                myPostCreated.setType(jsonObject.getJSONObject("createdBy").getString("type"));
            } else {
                // With createdBy absent or null, the type is fixed to "1".
                myPostCreated.setType("1");
            }
            // The time this item was parsed, in milliseconds, not the createdAt value.
            myPostCreated.setCreateTime(System.currentTimeMillis());
            mList.add(myPostCreated);
        }
    }
}
