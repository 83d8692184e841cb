/*
 * Fetches one announcement by id with a GET to announcements/<id>. The whole reply object is
 * returned to the caller without further parsing.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAnnouncementInfoApi extends PelvaraServerAPI {
    /**
     * The id fills %s, so id 15 gives announcements/15, and a null id gives announcements/null.
     */
    private static final String RELATIVE_URL = "announcements/%s";

    public GetAnnouncementInfoApi(String id) {
        super(String.format(RELATIVE_URL, id));
    }

    @Override
    public String getPostString() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    public GetAnnouncementInfoApiResponse parseResponse(JSONObject content) {
        // If building the response throws JSONException, the trace is printed and null is
        // returned.
        GetAnnouncementInfoApiResponse getInfoAPIResponse = null;
        try {
            getInfoAPIResponse = new GetAnnouncementInfoApiResponse(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getInfoAPIResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetAnnouncementInfoApiResponse extends BasicResponse {
        public JSONObject mJsonObj;

        public GetAnnouncementInfoApiResponse(JSONObject content) throws JSONException {
            super(content);
            this.mJsonObj = content;
        }
    }
}
