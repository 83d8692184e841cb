/*
 * Wraps the reply to a leave approve-or-reject action. It keeps the calling api and reads nothing
 * beyond what BasicResponse reads.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveRejectApi$ApproveRejectApiResponse extends BasicResponse {

    final ApproveRejectApi api;

    public ApproveRejectApi$ApproveRejectApiResponse(ApproveRejectApi api, JSONObject data) throws JSONException {
        super(data);
        this.api = api;
    }
}
