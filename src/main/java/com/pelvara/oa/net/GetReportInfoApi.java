/*
 * Fetches one report by ID with a GET request. It returns the raw reply in mJsonObj without
 * pulling out any fields. The caller reads everything it needs from that object.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReportInfoApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "reports/%s";

    public GetReportInfoApi(final String reportID) {
        // The report ID fills the %s, so an ID of "7" gives the path "reports/7".
        super(String.format(RELATIVE_URL, reportID));
    }

    @Override
    public String getPostString() {
        // The body is always the empty JSON object "{}".
        JSONObject jsonObj = new JSONObject();
        return jsonObj.toString();
    }

    @Override
    public GetReportInfoApiResponse parseResponse(JSONObject jsonObject) {
        GetReportInfoApiResponse response = null;
        try {
            response = new GetReportInfoApiResponse(jsonObject);
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetReportInfoApiResponse extends BasicResponse {

        public JSONObject mJsonObj;

        public GetReportInfoApiResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            // The whole reply is kept, envelope included. Callers must reach into "data"
            // themselves.
            this.mJsonObj = jsonObject;

        }
    }

}
