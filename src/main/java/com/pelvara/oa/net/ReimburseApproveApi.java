/*
 * POST to reimburse/<id>/approval that records an approve-or-reject decision with a cause. The
 * reply is parsed by ReimburseApproveApiResponse, or is null when that constructor throws
 * JSONException.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseApproveApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "reimburse/%s/approval";

    private String mReimburseId;
    private String mType;
    private String mCause;

    public ReimburseApproveApi(String reimburseId, boolean agree, String cause) {
        // For example, id 17 gives reimburse/17/approval, and a null id gives
        // reimburse/null/approval.
        super(String.format(RELATIVE_URL, reimburseId));
        this.mReimburseId = reimburseId;
        // agree is sent as the string "true" or "false", not as a JSON boolean.
        mType = agree ? "true" : "false";
        this.mCause = cause;
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            object.put("agree", mType);
            // A null cause removes the key under Android's org.json, so the body then holds only
            // agree.
            object.put("cause", mCause);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public ReimburseApproveApiResponse parseResponse(JSONObject response) {
        ReimburseApproveApiResponse apiResponse = null;
        try {
            apiResponse = new ReimburseApproveApiResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apiResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }
}
