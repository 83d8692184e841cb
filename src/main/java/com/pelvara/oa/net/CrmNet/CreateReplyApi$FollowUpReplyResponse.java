/*
 * Wraps the server's answer to a reply creation. The base response reads the common envelope, and
 * the "data" string is kept as the new reply's id.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateReplyApi$FollowUpReplyResponse extends BasicResponse {
    final CreateReplyApi api;
    public String id;

    public CreateReplyApi$FollowUpReplyResponse(CreateReplyApi api, JSONObject response) throws JSONException {
        super(response);
        this.api = api;

        if (response != null && response.has("data")) {
            id = response.getString("data");
        } else {
            // A null response or a missing "data" key leaves id as an empty string, not null.
            id = "";
        }

    }
}
