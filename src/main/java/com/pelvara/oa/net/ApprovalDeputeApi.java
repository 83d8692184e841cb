/*
 * Builds a POST to parentId/id/depute that hands an approval to another approver, sending a type
 * number, the approver id and a cause. The reply is wrapped in
 * ApprovalDeputeApi$ApprovalDeputeResponse. Both overrides here are protected, while the other
 * request classes make them public.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalDeputeApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "%s/%s/depute";
    private static final String TYPE = "type";
    private static final String APPROVERID = "approverId";
    private static final String CAUSE = "cause";
    private int mType;
    private String mContactId;
    private String mApprovalCasue;

    public ApprovalDeputeApi(String parentId, String id,int type,String contactId,String approvalCasue) {
        // For parentId "p" and id "7", the path becomes "p/7/depute".
        super(String.format(RELATIVE_URL, parentId, id));
        this.mType =  type;
        this.mContactId = contactId;
        this.mApprovalCasue = approvalCasue;
    }

    @Override
    protected String getPostString() {
        JSONObject object = new JSONObject();
        try {
            // type goes out as a JSON number, while approverId and cause go out as strings. For
            // example, type 1, contact "u5" and cause "away" give a body holding 1, "u5" and
            // "away" under those three keys.
            object.put(TYPE, mType);
            object.put(APPROVERID, mContactId);
            object.put(CAUSE, mApprovalCasue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected ApprovalDeputeApi$ApprovalDeputeResponse parseResponse(JSONObject jsonObject) {
        ApprovalDeputeApi$ApprovalDeputeResponse response = null;
        try {
            response = new ApprovalDeputeApi$ApprovalDeputeResponse(this, jsonObject);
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
