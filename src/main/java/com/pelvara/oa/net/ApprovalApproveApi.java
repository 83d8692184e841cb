/*
 * Builds a POST to parentId/id/approval that records an agree or refuse decision together with a
 * cause, and wraps the reply in ApprovalApproveApi$ApprovalApproveApiResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalApproveApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "%s/%s/approval";
    private String mReimburseId;
    private String mType;
    private String mCause;

    public ApprovalApproveApi(String parentId, String id, boolean isAgree, String mCause) {
        // With parentId "p" and id "7", the path is "p/7/approval".
        super(String.format(RELATIVE_URL, parentId, id));
        mReimburseId = id;
        // The decision is sent as the text "true" or "false", not as a JSON boolean.
        mType = isAgree ? "true" : "false";
        this.mCause = mCause;
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            object.put("agree", mType);
            // The cause is sent as given, beside the agree flag in the same body object.
            object.put("cause", mCause);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public ApprovalApproveApi$ApprovalApproveApiResponse parseResponse(JSONObject jsonObject) {
        ApprovalApproveApi$ApprovalApproveApiResponse response = null;
        try {
            response = new ApprovalApproveApi$ApprovalApproveApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }
}
