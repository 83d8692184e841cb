/*
 * Request to the "customer/iscreate" endpoint whose reply is wrapped in IsCreateCustomerResponse;
 * only parsing is overridden, so method and body are inherited from PelvaraServerAPI.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerRetentionApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "customer/iscreate";

    public CustomerRetentionApi() {
        super(RELATIVE_URL);
    }

    @Override
    protected IsCreateCustomerResponse parseResponse(JSONObject response) {
        try {
            return new IsCreateCustomerResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
