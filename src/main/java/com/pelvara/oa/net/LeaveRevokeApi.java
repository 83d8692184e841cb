/*
 * Sends a PUT that revokes one leave record, whose id is placed into the URL path, and wraps the
 * server reply in a response object built by the base response parser.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveRevokeApi extends PelvaraServerAPI {
    /**
     * The %s slot receives the leave carrier id, so an id of 42 gives leave/42/revoke.
     */
    private static final String RELATIVE_URL = "leave/%s/revoke";

    public LeaveRevokeApi(String leave_carrierId) {
        super(String.format(RELATIVE_URL,leave_carrierId));
    }

    @Override
    public LeaveRevokeApiResponse parseResponse(JSONObject json) {
        LeaveRevokeApiResponse response = null;
        try {
            // A JSONException from the base response is printed and swallowed, so callers get null
            // rather than an exception.
            response = new LeaveRevokeApiResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT;
    }


    public static class LeaveRevokeApiResponse extends BasicResponse {
        private final LeaveRevokeApi api;

        public LeaveRevokeApiResponse(LeaveRevokeApi api, JSONObject json) throws JSONException {
            super(json);
            this.api = api;
        }
    }

}
