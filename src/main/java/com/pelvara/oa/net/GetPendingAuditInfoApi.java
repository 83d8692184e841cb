/*
 * Asks "user/pending" with a GET request, sending the given status as a query parameter. It
 * returns the whole reply unparsed in mJsonObj for the caller to read. A JSONException while
 * building the response makes parseResponse return null.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPendingAuditInfoApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "user/pending";
    /**
     * mStatus is set once in the constructor and read only when the request parameters are built.
     */
    private String mStatus;

    public GetPendingAuditInfoApi(String status) {
        super(String.format(RELATIVE_URL));
        mStatus = status;
    }


    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        // The status is added as a query parameter next to whatever the base class already
        // supplies.
        params.add("status" , mStatus);
        return params;
    }

    @Override
    public String getPostString() {
        // The body is always the empty JSON object "{}".
        JSONObject jsonObj = new JSONObject();
        return jsonObj.toString();
    }

    @Override
    public GetPendingAuditInfoApiResponse parseResponse(JSONObject jsonObject) {
        GetPendingAuditInfoApiResponse response = null;
        try
        {
            response = new GetPendingAuditInfoApiResponse(jsonObject);
        }
        catch(JSONException exp)
        {
            exp.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetPendingAuditInfoApiResponse extends BasicResponse {

        public JSONObject mJsonObj;

        public GetPendingAuditInfoApiResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            // No fields are pulled out here. Callers read the raw reply, including its envelope,
            // from mJsonObj.
            this.mJsonObj = jsonObject;
        }

    }
}
