/*
 * Posts an empty JSON body to the leave path of one group and parses the answer into a plain
 * BasicResponse, which is null when parsing throws.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST "group/%s/leave": the signed-in user leaves a group chat.
 */
public class LeaveChatApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "group/%s/leave";

    public LeaveChatApi(String groupId) {
        // The group id goes into the path as given, so "g1" gives "group/g1/leave".
        super(String.format(RELATIVE_URL, groupId));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected String getPostString() {
        return new JSONObject().toString();
    }

    @Override
    public BasicResponse parseResponse(JSONObject jsonObject) {
        try {
            return new BasicResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
