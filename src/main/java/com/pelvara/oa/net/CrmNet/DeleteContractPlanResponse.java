/*
 * Reply to a plan deletion that adds nothing to BasicResponse except a link back to the
 * DeleteContractPlanApi that sent it.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteContractPlanResponse extends BasicResponse {

    public final DeleteContractPlanApi api;

    public DeleteContractPlanResponse(DeleteContractPlanApi api, JSONObject response) throws JSONException {
        super(response);
        this.api = api;
    }
}
