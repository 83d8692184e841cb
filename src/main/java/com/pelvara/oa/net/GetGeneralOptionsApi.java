/*
 * Defines a GET request for general options, with a depth value put into the query string. It then
 * turns the reply's "data" object into an ApprovalOptionsModel using Gson. The no-argument
 * constructor uses depth 2. The other constructor passes the given depth text into the URL
 * unchecked.
 */
package com.pelvara.oa.net;

import com.google.gson.Gson;
import com.pelvara.oa.model.ApprovalOptionsModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGeneralOptionsApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "options/general?depth=%s";

    private final static String DEFAULT_DEPTH = "2";

    public GetGeneralOptionsApi() {
        super(String.format(RELATIVE_URL, DEFAULT_DEPTH));
    }

    /**
     * The depth goes through %s as given, so a null depth produces "depth=null".
     */
    public GetGeneralOptionsApi(String depth) {
        super(String.format(RELATIVE_URL, depth));
    }

    @Override
    public GetReimburseOptionsApiResponse parseResponse(JSONObject jsonObject) {
        GetReimburseOptionsApiResponse response = null;
        try {
            response = new GetReimburseOptionsApiResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetReimburseOptionsApiResponse extends BasicResponse {

        public ApprovalOptionsModel data;

        public GetReimburseOptionsApiResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            Gson gson = new Gson();

            // When "data" is absent, data stays null. If "data" is present but is not an object,
            // getJSONObject throws and parseResponse returns null.
            if (jsonObject.has("data")) {
                data = gson.fromJson(jsonObject.getJSONObject("data").toString(),
                        ApprovalOptionsModel.class);
            }

        }
    }

}
