/*
 * Posts a list of ids to contacts/batchgetbasicinfo and hands back the raw reply. The ids given to
 * the constructor are stored, then copied in order into an "idList" array when getPostString
 * builds the body. The reply JSON is wrapped unchanged in BatchGetBasicInfoListApiResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchGetBasicInfoListApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "contacts/batchgetbasicinfo";

    private List<String> mEmptyIds;

    public BatchGetBasicInfoListApi(List<String> ids) {
        super(RELATIVE_URL);
        mEmptyIds = ids;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jSONArray = new JSONArray();
        try {
            // The list must be non-null, because size() is called on it. Order is kept, so ids
            // ["a","b"] give {"idList":["a","b"]}, and an empty list gives {"idList":[]}.
            for (int i = 0; i < mEmptyIds.size(); i++){
                jSONArray.put(mEmptyIds.get(i));
            }
            jsonObject.put("idList",jSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    public BatchGetBasicInfoListApiResponse parseResponse(JSONObject jsonObject) {
        // Stays null when the response constructor throws JSONException.
        BatchGetBasicInfoListApiResponse response = null;
        try {
            response = new BatchGetBasicInfoListApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static class BatchGetBasicInfoListApiResponse extends BasicResponse {
        final BatchGetBasicInfoListApi api;
        public final JSONObject mJSONObjectResult;

        public BatchGetBasicInfoListApiResponse(BatchGetBasicInfoListApi api, JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.api = api;
            // Keeps the whole reply object so callers can read fields the base response does not
            // parse.
            mJSONObjectResult = jsonObject;
        }
    }
}
