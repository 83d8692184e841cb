/*
 * Sends an edit of a sales opportunity as a POST keyed by the opportunity id. The caller passes
 * the expected time next to the model instead of it being read from the model. The constructor
 * captures it, together with the model's fields, into mPostJson. parseResponse wraps the reply in
 * a plain BasicResponse subclass and returns null if that fails.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:编辑商机
 */
public class UpdateOpportunityApi extends AbstractUpdateEntityApi {
    public static final String NAME  = "name";
    public static final String AMOUNT = "expectedAmount";
    public static final String DESCRIPTION = "description";

    /**
     * The %s is filled with the opportunity id, so an id of 9 gives "opportunity/9/update".
     */
    private static final String RELATIVE_URL = "opportunity/%s/update";

    private OpportunityModel opportunity;
    private String expectedTime;

    /**
     * opportunity must be non-null, because its id is read first.
     */
    public UpdateOpportunityApi(OpportunityModel opportunity, String expectedTime) {
        super(String.format(RELATIVE_URL, opportunity.getId()));
        this.expectedTime = expectedTime;
        this.opportunity = opportunity;
        // Called after both fields are set, because the body uses them.
        initPostJson();
    }

    @Override
    void initPostJson() {
        try {
            if(opportunity != null) {
                mPostJson.put(NAME, opportunity.getName());
                mPostJson.put("customerId", opportunity.getCustomerId());
                mPostJson.put(AMOUNT, opportunity.getExpectedAmount());
                // A null expectedTime leaves the key out, since org.json drops null values.
                mPostJson.put("expectedTime", expectedTime);
                mPostJson.put("level", opportunity.getLevel());
                mPostJson.put(DESCRIPTION, opportunity.getDescription());
                mPostJson.put("progress", opportunity.getProgress());
            }
        } catch (JSONException e) {
            // A JSON error leaves the body holding only the keys put before it.
            e.printStackTrace();
        }
    }

    @Override
    protected UpdateOpportunityResponse parseResponse(JSONObject response) {
        // Stays null when the reply cannot be wrapped.
        UpdateOpportunityResponse resp = null;
        try {
            resp = new UpdateOpportunityResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class UpdateOpportunityResponse extends BasicResponse {

        public UpdateOpportunityResponse(JSONObject jo) throws JSONException {
            super(jo);
        }
    }
}
