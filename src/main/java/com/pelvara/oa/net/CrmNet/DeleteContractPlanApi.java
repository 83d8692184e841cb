/*
 * Deletes one contract payment plan by POSTing an empty body to a path built from the plan id, and
 * wraps the reply in DeleteContractPlanResponse.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteContractPlanApi extends PelvaraServerAPI {

    /**
     * With id 7 the path becomes "contract/plan/7/delete".
     */
    private static final String RELATIVE_URL = "contract/plan/%s/delete";

    private long id;

    public DeleteContractPlanApi(long id) {
        super(String.format(RELATIVE_URL, id));
        this.id = id;
    }

    @Override
    protected String getPostString() {
        return "";
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected BasicResponse parseResponse(JSONObject response) {
        try {
            return new DeleteContractPlanResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
