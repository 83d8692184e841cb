/*
 * Loads reports through a GET on the OA URL type and maps each item of data.items to a MyCreated
 * record. The query params, if any, reach the base class along with the key names type, offset and
 * limit, and the POST body is an empty JSON object. It uses the same reports path as
 * MyCopyToMeListApi; the two differ only in the record type they fill.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyCreated;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCreatedListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "reports";
    public MyCreatedListApi() {
        super(RELATIVE_URL);
    }
    public MyCreatedListApi(Map<String, Object> params) {
        super(RELATIVE_URL, params, new String[]{"type", "offset", "limit"});
    }

    @Override
    public String getPostString() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    public MyCreatedListApiResponse parseResponse(JSONObject json) {
        // null is returned when building the response throws JSONException.
        MyCreatedListApiResponse response = null;
        try {
            response = new MyCreatedListApiResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }


    public static class MyCreatedListApiResponse extends BasicResponse {
        private final MyCreatedListApi api;

        public final List<MyCreated> mList = new ArrayList<MyCreated>();

        public MyCreatedListApiResponse(MyCreatedListApi api, JSONObject json) throws JSONException {
            super(json);
            this.api = api;
            JSONObject data = json.getJSONObject("data");
            // Throws when data or items is absent, so no partial list is returned.
            JSONArray jsonArray = data.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                MyCreated myCreated = new MyCreated();
                JSONObject object = jsonArray.getJSONObject(i);
                // Guarded fields are set only when the key is present and not JSON null.
                if (!object.isNull("id")) {
                    myCreated.setReportId(JsonUtils.getLong(object, "id") + "");
                }
                if (!object.isNull("title")) {
                    myCreated.setTitle(object.getString("title"));
                }
                if (!object.isNull("type")) {
                    // type is read as an int and turned into text, so a type of 2 is stored as 2
                    // in string form.
                    myCreated.setType(JsonUtils.getInt(object, "type") + "");
                }
                if (!object.isNull("createdAt")) {
                    // createdAt is kept as the server's long value in text form, unlike createTime
                    // below, which is the local clock.
                    myCreated.setCreatedAt(JsonUtils.getLong(object, "createdAt") + "");
                }
                if (!object.isNull("createdById")) {
                    myCreated.setCreatedById(JsonUtils.getLong(object, "createdById") + "");
                }
                if (!object.isNull("createdBy")) {
                    myCreated.setCreatedBy(object.getString("createdBy"));
                }
                if (!object.isNull("reportToIds")) {
                    myCreated.setReportTo((JsonUtils.getJSONArray(object, "reportToIds").toString()));
                }
                myCreated.setCommentCount(JsonUtils.getString(object, "commentCount"));
                myCreated.setLikeCount(JsonUtils.getString(object, "likeCount"));
                // Array fields are stored as their JSON text rather than as lists.
                myCreated.setAttachments((JsonUtils.getJSONArray(object, "attachments").toString()));
                myCreated.setNewAttachments((JsonUtils.getJSONArray(object, "newAttachments").toString()));
                myCreated.setScope((JsonUtils.getJSONArray(object, "scope").toString()));
                myCreated.setContent(JsonUtils.getString(object, "content"));
                myCreated.setCreateTime(System.currentTimeMillis());
                // mList keeps the order of the items array.
                mList.add(myCreated);
            }
        }
    }

}
