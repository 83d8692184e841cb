/*
 * Builds a GET to url/reviews/approvalID and wraps the reply in
 * ApprovalFlowApi$ApprovalFlowApiResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalFlowApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "%s/reviews/%s";
    public ApprovalFlowApi(String url,String approvalID) {
        // url "reimburse" and approvalID "3" give the path "reimburse/reviews/3".
        super(String.format(RELATIVE_URL, url, approvalID));
    }

    @Override
    public ApprovalFlowApi$ApprovalFlowApiResponse parseResponse(JSONObject jsonObject) {
        ApprovalFlowApi$ApprovalFlowApiResponse response = null;
        try {
            response = new ApprovalFlowApi$ApprovalFlowApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

}
