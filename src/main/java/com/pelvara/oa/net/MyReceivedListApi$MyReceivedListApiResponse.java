/*
 * Turns a received-report list reply into MyReceived records. Each element of the data object's
 * items array becomes one record, appended to mList in server order. Optional fields that are
 * missing or null are left unset, and numeric ids and times are stored as decimal strings. Array
 * fields are kept as their JSON text, and any structural failure is thrown as JSONException for
 * the calling api to handle.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyReceived;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceivedListApi$MyReceivedListApiResponse extends BasicResponse {
    /**
     * Filled once, in the constructor, in the same order as the items array; stays empty when
     * items is empty.
     */
    public final List<MyReceived> mList = new ArrayList<>();
    final MyReceivedListApi api;

    public MyReceivedListApi$MyReceivedListApiResponse(final MyReceivedListApi api, final JSONObject json) throws JSONException {
        super(json);
        this.api = api;
        // Both data and items are required: getJSONObject and getJSONArray throw JSONException if
        // the key is missing or of the wrong type, which aborts the whole parse.
        JSONObject jObj = json.getJSONObject("data");
        JSONArray jn = jObj.getJSONArray("items");
        for (int i = 0; i < jn.length(); i++) {
            MyReceived myReceived = new MyReceived();
            JSONObject object = jn.getJSONObject(i);
            if (!object.isNull("id")) {
                // The long becomes text by string concatenation, so an id of 1024 is stored as
                // "1024".
                myReceived.setReportId("" + JsonUtils.readLong(object, "id"));
            }
            if (!object.isNull("title")) {
                myReceived.setTitle(object.getString("title"));
            }
            if (!object.isNull("type")) {
                myReceived.setType("" + JsonUtils.readInt(object, "type"));
            }
            if (!object.isNull("createdAt")) {
                myReceived.setCreatedAt("" + JsonUtils.readLong(object, "createdAt"));
            }
            if (!object.isNull("createdById")) {
                myReceived.setCreatedById("" + JsonUtils.readLong(object, "createdById"));
            }
            if (!object.isNull("createdBy")) {
                myReceived.setCreatedBy(object.getString("createdBy"));
            }
            if (!object.isNull("reportToIds")) {
                myReceived.setReportTo(JsonUtils.readArray(object, "reportToIds").toString());
            }
            myReceived.setCommentCount(JsonUtils.readValue(object, "commentCount"));
            myReceived.setLikeCount(JsonUtils.readValue(object, "likeCount"));
            myReceived.setAttachments(JsonUtils.readArray(object, "attachments").toString());
            myReceived.setNewAttachments(JsonUtils.readArray(object, "newAttachments").toString());
            myReceived.setScope(JsonUtils.readArray(object, "scope").toString());
            myReceived.setContent(JsonUtils.readValue(object, "content"));
            // Stamps the local time of parsing, which is separate from the server's createdAt
            // value.
            myReceived.setCreateTime(System.currentTimeMillis());
            mList.add(myReceived);
        }
    }
}
