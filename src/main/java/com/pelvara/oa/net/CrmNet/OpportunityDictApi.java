/*
 * Fetches the opportunity dictionaries with a GET. The response reads "version" and the "progress"
 * and "level" arrays from "data", turning each object entry into a DictItem with the request's
 * Gson.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.CrmModel.DictItem;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * GET "opportunity/dict": the opportunity dictionaries, the stages ("progress") and the levels
 * ("level"), each a list of DictItem (never null).
 */
public class OpportunityDictApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "opportunity/dict";

    public OpportunityDictApi() {
        super(RELATIVE_URL);
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected OpportunityDictResponse parseResponse(JSONObject response) {
        try {
            return new OpportunityDictResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class OpportunityDictResponse extends BasicResponse {
        /**
         * Both lists start empty, so a missing "data" or a missing array leaves an empty list
         * rather than null.
         */
        public List<DictItem> progressList = new ArrayList<DictItem>();
        public List<DictItem> levelList = new ArrayList<DictItem>();
        /**
         * Stays 0 when "data" or its "version" is missing.
         */
        public int version;

        public OpportunityDictResponse(OpportunityDictApi api, JSONObject response) throws JSONException {
            super(response);
            JSONObject data = response != null ? response.optJSONObject("data") : null;
            if (data == null) {
                return;
            }
            version = data.optInt("version");
            read(api, data.optJSONArray("progress"), progressList);
            read(api, data.optJSONArray("level"), levelList);
        }

        /**
         * Fills the given list in array order. Entries that are not JSON objects are skipped: an
         * array [{…}, 3, {…}] adds two items.
         */
        private static void read(OpportunityDictApi api, JSONArray array, List<DictItem> into) {
            if (array == null) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    into.add(api.mGson.fromJson(item.toString(), DictItem.class));
                }
            }
        }
    }
}
