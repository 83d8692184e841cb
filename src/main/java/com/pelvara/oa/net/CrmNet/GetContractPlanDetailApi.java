/*
 * GET request for one contract payment plan at "contract/plan/<planId>", whose reply becomes a
 * ContractPlanDetailResponse; a JSONException during parsing is printed and gives null.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class GetContractPlanDetailApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "contract/plan/%s";
    public GetContractPlanDetailApi(long planId) {
        // Plan id 12 gives "contract/plan/12".
        super(String.format(RELATIVE_URL, planId));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected ContractPlanDetailResponse parseResponse(JSONObject response) {
        try {
            return new ContractPlanDetailResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
