/*
 * Wraps the reply to an approval-flow reset; it keeps only the originating request, and
 * BasicResponse does all the parsing.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetApprovalFlowApi$ResetApprovalFlowApiResponse extends BasicResponse {
    final ResetApprovalFlowApi api;

    public ResetApprovalFlowApi$ResetApprovalFlowApiResponse(ResetApprovalFlowApi api, JSONObject inFullJsonObj) throws JSONException {
        super(inFullJsonObj);
        this.api = api;
    }
}
