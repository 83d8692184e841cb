/*
 * Wraps the reply to an edit submission. It keeps the calling api and reads nothing beyond what
 * BasicResponse reads.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalEditApi$ReimburseSumbitApiResponse extends BasicResponse {

    final ApprovalEditApi api;

    public ApprovalEditApi$ReimburseSumbitApiResponse(ApprovalEditApi api, JSONObject data) throws JSONException {
        super(data);
        this.api=api;
    }
}
