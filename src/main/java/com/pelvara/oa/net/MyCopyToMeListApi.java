/*
 * Requests the reports list with a GET on the OA URL type and turns each returned item into a
 * MyCopyOfReceived record. Optional params go to the base class together with the key names type,
 * offset and limit; the body is an empty JSON object. Parsing copies guarded fields only when
 * present, converts numeric fields to strings, and stamps each record with the local parse time.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyCopyOfReceived;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCopyToMeListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "reports";
    public MyCopyToMeListApi() {
        super(RELATIVE_URL);
    }
    public MyCopyToMeListApi(Map<String, Object> params) {
        super(RELATIVE_URL, params, new String[]{"type", "offset", "limit"});
    }

    @Override
    public String getPostString() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    public MyCopyToMeListApiResponse parseResponse(JSONObject json) {
        MyCopyToMeListApiResponse response = null;
        try {
            response = new MyCopyToMeListApiResponse(this, json);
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


    public static class MyCopyToMeListApiResponse extends BasicResponse {
        private final MyCopyToMeListApi api;

        public final List<MyCopyOfReceived> mList = new ArrayList<MyCopyOfReceived>();

        public MyCopyToMeListApiResponse(MyCopyToMeListApi api, JSONObject json) throws JSONException {
            super(json);
            this.api = api;
            // A missing data object or items array throws, and parseResponse then returns null
            // rather than a partial list.
            JSONObject data = json.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                MyCopyOfReceived myCopyOfReceived = new MyCopyOfReceived();
                JSONObject object = jsonArray.getJSONObject(i);
                // isNull is true for an absent key as well as an explicit JSON null, so such
                // fields keep whatever default MyCopyOfReceived has.
                if (!object.isNull("id")) {
                    // Numbers are read as long or int and joined with an empty string, so an id of
                    // 5012 is stored as the text 5012.
                    myCopyOfReceived.setReportId(JsonUtils.getLong(object, "id") + "");
                }
                if (!object.isNull("title")) {
                    myCopyOfReceived.setTitle(object.getString("title"));
                }
                if (!object.isNull("type")) {
                    myCopyOfReceived.setType(JsonUtils.getInt(object, "type") + "");
                }
                if (!object.isNull("createdAt")) {
                    myCopyOfReceived.setCreatedAt(JsonUtils.getLong(object, "createdAt") + "");
                }
                if (!object.isNull("createdById")) {
                    myCopyOfReceived.setCreatedById(JsonUtils.getLong(object, "createdById") + "");
                }
                if (!object.isNull("createdBy")) {
                    myCopyOfReceived.setCreatedBy(object.getString("createdBy"));
                }
                if (!object.isNull("reportToIds")) {
                    // reportToIds is kept as the JSON text of the array, e.g. [3,9].
                    myCopyOfReceived.setReportTo((JsonUtils.getJSONArray(object, "reportToIds").toString()));
                }
                // These fields are read without an isNull check, so they are set on every record.
                myCopyOfReceived.setCommentCount(JsonUtils.getString(object, "commentCount"));
                myCopyOfReceived.setLikeCount(JsonUtils.getString(object, "likeCount"));
                myCopyOfReceived.setAttachments((JsonUtils.getJSONArray(object, "attachments").toString()));
                myCopyOfReceived.setNewAttachments((JsonUtils.getJSONArray(object, "newAttachments").toString()));
                myCopyOfReceived.setScope((JsonUtils.getJSONArray(object, "scope").toString()));
                myCopyOfReceived.setContent(JsonUtils.getString(object, "content"));
                // Records the time of parsing on the device, not a server time.
                myCopyOfReceived.setCreateTime(System.currentTimeMillis());
                mList.add(myCopyOfReceived);
            }
        }
    }

}
