/*
 * Holds the reply to a password request. It hands the JSON to the base response and keeps the
 * request that produced it.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateApiResponse extends BasicResponse {

    final PasswordAuthApi api;

    public ActivateApiResponse(PasswordAuthApi api, JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.api = api;
    }
}
