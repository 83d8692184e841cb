/*
 * Describes the GET request for the announcement list on the announcements path of the OA URL
 * type, and hands the reply to the list response parser. The request body is an empty JSON object.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementCenterListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "announcements";

    public AnnouncementCenterListApi() {
        super(RELATIVE_URL);
    }

    /**
     * Passes the caller's map to the base class along with the two key names offset and limit,
     * which are used for paging.
     */
    public AnnouncementCenterListApi(Map<String, Object> param) {
        super(RELATIVE_URL, param, new String[]{"offset", "limit"});
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        // No body fields are needed for this GET, so the text is "{}".
        return object.toString();
    }

    @Override
    public AnnouncementCenterListApi$AnnouncementCenterListApiResponse parseResponse(JSONObject jsonObject) {
        AnnouncementCenterListApi$AnnouncementCenterListApiResponse response = null;
        try {
            response = new AnnouncementCenterListApi$AnnouncementCenterListApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }
}
