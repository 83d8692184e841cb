/*
 * Fetches one chat by its ID with a GET request to the OA URL type. It deserializes the reply's
 * "data" into a GetGroupInfoData holder through the outer API's shared mGson instance. A parse
 * failure makes parseResponse return null, not a response object.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupInfoApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "chats/%s";

    public GetGroupInfoApi(final String chatID) {
        // The chat ID fills the single %s, so a chatID of "abc" gives the path "chats/abc".
        super(String.format(RELATIVE_URL, chatID));
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        // The body is always the empty JSON object "{}".
        return new JSONObject().toString();
    }

    @Override
    public GetGroupInfoApiResponse parseResponse(JSONObject jsonObject) {
        GetGroupInfoApiResponse response = null;
        try {
            response = new GetGroupInfoApiResponse(jsonObject);
        } catch (JSONException exp) {
            exp.printStackTrace();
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

    public class GetGroupInfoApiResponse extends BasicResponse {

        public GetGroupInfoData getGroupInfoData;

        public GetGroupInfoApiResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            String datastring = "";
            // The null check and has() check leave datastring empty when there is no "data". In
            // that case getGroupInfoData stays null instead of Gson being given empty text.
            if (jsonObject != null && jsonObject.has("data")) {
                // Android's org.json getString turns a nested object into its JSON text, which
                // Gson then reads into GetGroupInfoData.
                datastring = jsonObject.getString("data");
            }

            if (!TextUtils.isEmpty(datastring)) {
                getGroupInfoData = GetGroupInfoApi.this.mGson.fromJson(datastring, GetGroupInfoData.class);
            }
        }
    }

    /**
     * Gson fills these fields by matching the JSON keys to the field names, so renaming a field
     * here breaks the mapping.
     */
    public class GetGroupInfoData {
        public String targetId;
        public String targetType;
        public String sourceId;
        public String[] userIds;
        public String fullname;
        public boolean notify;
        public boolean pinned;
        public String ownerId;
    }
}
