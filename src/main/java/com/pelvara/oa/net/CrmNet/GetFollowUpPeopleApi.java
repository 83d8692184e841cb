/*
 * Fetches the customer/{id}/joint resource with a GET and deserializes its data object into a
 * CustomerPrincipal with Gson. parseResponse returns null if a JSONException is thrown, for
 * example when data is not a JSON object.
 */
package com.pelvara.oa.net.CrmNet;

import com.google.gson.Gson;
import com.pelvara.oa.crm.model.CustomerPrincipal;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFollowUpPeopleApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "customer/%s/joint";

    public GetFollowUpPeopleApi(String customerId) {
        super(String.format(RELATIVE_URL, customerId));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected GetFollowUpPeopleResponse parseResponse(JSONObject response) {
        GetFollowUpPeopleResponse followUpPeopleResponse = null;

        try {
            followUpPeopleResponse = new GetFollowUpPeopleResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return followUpPeopleResponse;
    }

    public class GetFollowUpPeopleResponse extends BasicResponse{

        /**
         * mPeople stays null when the response is null or has no data key, so callers must check
         * it before use.
         */
        public GetFollowUpPeopleResponse(JSONObject response) throws JSONException {
            super(response);

            if (response != null && response.has("data")){
                JSONObject data = response.getJSONObject("data");
                Gson gson = new Gson();
                mPeople = gson.fromJson(data.toString(), CustomerPrincipal.class);
            }
        }

        public CustomerPrincipal mPeople;
    }
}
