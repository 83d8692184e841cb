/*
 * Holds the answer to a like request; it keeps only what BasicResponse parses, plus the issuing
 * CrmLikeApi.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmLikeApi$LikeResponse extends BasicResponse {
    final CrmLikeApi api;
    public CrmLikeApi$LikeResponse(CrmLikeApi api, JSONObject response) throws JSONException {
        super(response);
        this.api = api;
    }
}
