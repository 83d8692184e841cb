/*
 * Keeps the raw reply JSON in mJsonObj, besides passing it to BasicResponse, so callers can read
 * any field the server returned.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAdminApi$NoticeAdminApiResponse extends BasicResponse {
    final NoticeAdminApi api;
    public JSONObject mJsonObj;

    public NoticeAdminApi$NoticeAdminApiResponse(final NoticeAdminApi api, final JSONObject json) throws JSONException {
        super(json);
        this.api = api;
        this.mJsonObj = json;
    }
}
