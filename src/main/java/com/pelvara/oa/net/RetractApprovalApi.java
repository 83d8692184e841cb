/*
 * Retracts a submitted approval item by POSTing an empty JSON object to a path built from the
 * item's kind and id, and parses the reply into a Reimburse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class RetractApprovalApi extends PelvaraServerAPI {
    /**
     * For example, type "reimburse" and id "7" give "reimburse/7/retract".
     */
    private static final String RELATIVE_URL = "%s/%s/retract";

    public RetractApprovalApi(String type, String id) {
        super(String.format(RELATIVE_URL, type, id));
    }

    @Override
    public String getPostString() {
        // The body is always "{}" because the path alone identifies what to retract.
        JSONObject object = new JSONObject();
        return object.toString();
    }

    @Override
    public RetractApprovalApi$RetractReimburseApiResponse parseResponse(JSONObject inFullJsonObj) {
        RetractApprovalApi$RetractReimburseApiResponse r = null;
        try {
            r = new RetractApprovalApi$RetractReimburseApiResponse(this, inFullJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }
}
