/*
 * Fetches one outdoor attendance entry by id with a GET to outdoor/<id>. The whole reply object is
 * returned to the caller without further parsing.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAttendancesOutSideInfoApi extends PelvaraServerAPI {
    /**
     * The id fills %s, so id 15 gives outdoor/15, and a null id gives outdoor/null.
     */
    private static final String RELATIVE_URL = "outdoor/%s";

    public GetAttendancesOutSideInfoApi(String id) {
        super(String.format(RELATIVE_URL, id));
    }

    @Override
    public String getPostString() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    public GetAttendancesOutSideInfoApiResponse parseResponse(JSONObject content) {
        // If building the response throws JSONException, the trace is printed and null is
        // returned.
        GetAttendancesOutSideInfoApiResponse getInfoAPIResponse = null;
        try {
            getInfoAPIResponse = new GetAttendancesOutSideInfoApiResponse(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getInfoAPIResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetAttendancesOutSideInfoApiResponse extends BasicResponse {
        public JSONObject mJsonObj;

        public GetAttendancesOutSideInfoApiResponse(JSONObject content) throws JSONException {
            super(content);
            this.mJsonObj = content;
        }
    }
}
