/*
 * Loads reimbursement options with a GET request at a fixed depth of 3. It passes the reply's
 * "data" object to the ReimburseOptions constructor. A missing or non-object "data" throws, so
 * parseResponse returns null.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.ReimburseOptions;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReimburseOptionsApi extends PelvaraServerAPI {

    /**
     * The depth is fixed in the path here, unlike the general options request, where it can be set
     * and defaults to 2.
     */
    private final static String RELATIVE_URL = "options/reimburse?depth=3";

    public GetReimburseOptionsApi() {
        // The string has no format specifiers, so it is used unchanged.
        super(String.format(RELATIVE_URL));
    }

    @Override
    public String getPostString() {
        JSONObject jsonObj = new JSONObject();
        // The body is always the empty JSON object "{}".
        return jsonObj.toString();
    }

    @Override
    public GetReimburseOptionsApiResponse parseResponse(JSONObject jsonObject) {
        GetReimburseOptionsApiResponse response = null;
        try {
            response = new GetReimburseOptionsApiResponse(jsonObject);
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetReimburseOptionsApiResponse extends BasicResponse {

        public ReimburseOptions mReimburseOption;

        public GetReimburseOptionsApiResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            // All parsing of the options is handed to ReimburseOptions. This class only pulls out
            // the "data" object, which must be present.
            mReimburseOption = new ReimburseOptions(jsonObject.getJSONObject("data"));

        }
    }
}
