/*
 * Sends a GET to log/update/ followed by the given active value, so "open" yields log/update/open,
 * and wraps the reply in ApprovalEnabledApiResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsApi extends PelvaraServerAPI {
    public static final String RELATIVE_URL = "log/update/%s";

    public String mActive;

    public StatisticsApi(String active) {
        super(String.format(RELATIVE_URL, active));
        this.mActive = active;
    }

    @Override
    public ApprovalEnabledApiResponse parseResponse(JSONObject response) {
        // Stays null if the response constructor throws JSONException.
        ApprovalEnabledApiResponse resp = null;
        try {
            resp = new ApprovalEnabledApiResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class ApprovalEnabledApiResponse extends BasicResponse {

        /**
         * Only the BasicResponse constructor runs, so this keeps its default false.
         */
        public boolean mBooleanEnabled;

        public ApprovalEnabledApiResponse(JSONObject response) throws JSONException {
            super(response);
        }
    }

}
