/*
 * Reply to CustomerRetentionApi; it reads nothing beyond what BasicResponse parses and only keeps
 * the request that produced it.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class IsCreateCustomerResponse extends BasicResponse {

    public final CustomerRetentionApi api;

    public IsCreateCustomerResponse(CustomerRetentionApi api, JSONObject response) throws JSONException {
        super(response);
        this.api = api;
    }
}
