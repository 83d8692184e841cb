/*
 * Reply wrapper for the password change. The base response reads the JSON, and the issuing request
 * is kept, with no further fields.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ProFilePasswordModifyApiResponse extends BasicResponse {

    final ProFilePasswordModifyApi api;

    public ProFilePasswordModifyApiResponse(ProFilePasswordModifyApi api, JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.api = api;
    }
}
