/*
 * Builds the GET request for the people who hand in reports of one type and parses the answer into
 * a list of user id strings. The constructor puts the type into the URL. parseResponse wraps the
 * raw JSON in GetWhoToSubmitResponse, whose constructor accepts "data" either as a bare array or
 * as an object holding "userIds" or else "items". A JSONException while parsing gives a null
 * response, so callers must check for null.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * GET "reports/subordinates?type=%d": the people who must hand in reports of a type (1 daily,
 * 2 weekly, 3 monthly) to the signed-in user. The answer lists their user ids (userIds) and
 * keeps the JSON (mJsonObj).
 */
public class GetWhoToSubmit extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "reports/subordinates?type=%d";

    public GetWhoToSubmit(int type) {
        // Locale.US keeps the number in ASCII digits on any device locale, so type 2 always gives
        // "reports/subordinates?type=2".
        super(String.format(java.util.Locale.US, RELATIVE_URL, type));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    public GetWhoToSubmitResponse parseResponse(JSONObject jsonObject) {
        try {
            return new GetWhoToSubmitResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class GetWhoToSubmitResponse extends BasicResponse {
        public JSONObject mJsonObj;
        public List<String> userIds = new ArrayList<String>();

        public GetWhoToSubmitResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            mJsonObj = jsonObject;
            // A missing "data", or one that is neither array nor object, leaves ids null, so
            // userIds stays empty instead of throwing.
            Object data = jsonObject != null ? jsonObject.opt("data") : null;
            JSONArray ids = null;
            if (data instanceof JSONArray) {
                ids = (JSONArray) data;
            } else if (data instanceof JSONObject) {
                // "userIds" wins when both keys exist; "items" is read only when "userIds" is
                // absent or not an array.
                ids = ((JSONObject) data).optJSONArray("userIds");
                if (ids == null) {
                    ids = ((JSONObject) data).optJSONArray("items");
                }
            }
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    Object item = ids.opt(i);
                    if (item instanceof JSONObject) {
                        // Object entries without an "id" are skipped rather than added as null.
                        String id = ((JSONObject) item).optString("id", null);
                        if (id != null) {
                            userIds.add(id);
                        }
                    } else if (item != null && item != JSONObject.NULL) {
                        // Plain values are kept as text, so the number 42 becomes "42"; JSON null
                        // entries are dropped.
                        userIds.add(String.valueOf(item));
                    }
                }
            }
        }
    }
}
