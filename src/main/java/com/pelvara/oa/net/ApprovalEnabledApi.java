/*
 * Builds a GET to id/enabled and wraps the reply in ApprovalEnabledApi$ApprovalEnabledApiResponse,
 * which reports the enabledAndroid flag.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalEnabledApi extends PelvaraServerAPI {
    public static final String RELATIVE_URL = "%s/enabled";

    public String lastMessageId;

    public ApprovalEnabledApi(String id) {
        // id "42" gives the path "42/enabled"; the same id is also kept in lastMessageId for
        // callers.
        super(String.format(RELATIVE_URL, id));
        lastMessageId = id;
    }

    @Override
    public ApprovalEnabledApi$ApprovalEnabledApiResponse parseResponse(JSONObject jsonObject) {
        ApprovalEnabledApi$ApprovalEnabledApiResponse response = null;
        try {
            response = new ApprovalEnabledApi$ApprovalEnabledApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }
}
