package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No fields beyond the base response; api links back to the request.
 */
public class ProFileModifyApiResponse extends BasicResponse {

    final ProFileModifyApi api;

    public ProFileModifyApiResponse(ProFileModifyApi api, JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.api = api;
    }
}
