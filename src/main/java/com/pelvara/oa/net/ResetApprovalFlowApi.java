/*
 * Sends a JSON PUT that gives a record a process id and a status, with the record's kind and id
 * forming the path, then wraps the reply.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重设审批流
 */
public class ResetApprovalFlowApi extends PelvaraServerAPI {
    /**
     * Both placeholders come from the constructor, so type "reimburse" and id "42" give
     * "reimburse/42/process".
     */
    private static final String RELATIVE_URL = "%s/%s/process";
    private String mProcessId;
    private String mStatus;

    public ResetApprovalFlowApi(String type, String id, String mProcessId, String mStatus) {
        super(String.format(RELATIVE_URL, type, id));
        this.mProcessId = mProcessId;
        this.mStatus = mStatus;
    }

    @Override
    protected String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json removes keys set to null, so a null process id or status is left out of the
            // body.
            jsonObject.put("processId", mProcessId);
            jsonObject.put("status", mStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }

    @Override
    public ResetApprovalFlowApi$ResetApprovalFlowApiResponse parseResponse(JSONObject inFullJsonObj) {
        // On JSONException the stack trace is printed and null is returned.
        ResetApprovalFlowApi$ResetApprovalFlowApiResponse resetApprovalFlowApiResponse = null;
        try {
            resetApprovalFlowApiResponse = new ResetApprovalFlowApi$ResetApprovalFlowApiResponse(this, inFullJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resetApprovalFlowApiResponse;
    }
}
