/*
 * Fetches one approval record with a GET to a path built from a type segment and an item id. The
 * reply's data field is mapped with Gson into a GeneralApprovalDetailModel.
 */
package com.pelvara.oa.net;

import com.google.gson.Gson;
import com.pelvara.oa.model.GeneralApprovalDetailModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralApprovalDetailApi extends PelvaraServerAPI {
    /**
     * Formatted as type/item, so type "a" and item "7" give a/7.
     */
    private static final String RELATIVE_URL = "%s/%s";

    public GeneralApprovalDetailApi(String type, String item) {
        super(String.format(RELATIVE_URL, type, item));
    }

    @Override
    public String getPostString() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    public GetReimburseDetailApiResponse parseResponse(JSONObject content) {
        GetReimburseDetailApiResponse reimburseApiResponse = null;
        try {
            reimburseApiResponse = new GetReimburseDetailApiResponse(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reimburseApiResponse;
    }


    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetReimburseDetailApiResponse extends BasicResponse {
        public GeneralApprovalDetailModel data;

        public GetReimburseDetailApiResponse(JSONObject content) throws JSONException {
            super(content);
            Gson gson = new Gson();
            // getString throws when data is missing, and parseResponse then returns null. A new
            // Gson is built for each response.
            data = gson.fromJson(content.getString("data"), GeneralApprovalDetailModel.class);
        }
    }
}
