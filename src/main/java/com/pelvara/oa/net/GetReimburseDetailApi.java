/*
 * Fetches one reimbursement by ID with a GET request. It deserializes the reply's "data" into a
 * Reimburse model with Gson. If "data" is missing, the constructor throws JSONException and
 * parseResponse returns null.
 */
package com.pelvara.oa.net;

import com.google.gson.Gson;
import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReimburseDetailApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "reimburse/%s";

    public GetReimburseDetailApi(final String reimburseId) {
        super(String.format(RELATIVE_URL, reimburseId));
    }

    @Override
    public String getPostString() {
        JSONObject jsonObj = new JSONObject();
        // The body is always the empty JSON object "{}".
        return jsonObj.toString();
    }

    @Override
    public GetReimburseDetailApiResponse parseResponse(JSONObject jsonObject) {
        GetReimburseDetailApiResponse response = null;
        try {
            response = new GetReimburseDetailApiResponse(jsonObject);
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetReimburseDetailApiResponse extends BasicResponse {

        public Reimburse mReimburse;

        public GetReimburseDetailApiResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            // A fresh Gson instance is created for every response, not taken from the outer API's
            // mGson.
            Gson gson = new Gson();

            // Android's org.json getString turns a nested "data" object into its JSON text for
            // Gson. getString throws when "data" is absent.
            mReimburse = gson.fromJson(jsonObject.getString("data"), Reimburse.class);

        }
    }
}
