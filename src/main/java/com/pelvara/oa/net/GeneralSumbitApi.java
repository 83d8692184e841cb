/*
 * Submits a JSON array of items as a POST to the path given as type, with an optional status and
 * an optional list of ids to notify. Each constructor fills a different set of these fields, and
 * getPostString writes only the ones that are set into a single body. When the reply has data.id,
 * it is exposed as id.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralSumbitApi extends PelvaraServerAPI {

    JSONArray items;
    String type;
    String status;
    List<String> mNotifyPersionId;

    public GeneralSumbitApi(JSONArray items, String type) {
        // The type argument goes straight to the base class as the relative URL. In this
        // constructor, status and the notify list stay null.
        super(type);
        this.items = items;
    }

    public GeneralSumbitApi(JSONArray items, String status, String type) {
        super(type);
        this.items = items;
        this.status = status;
    }

    public GeneralSumbitApi(JSONArray items, List<String> notifyPersionId, String type) {
        super(type);
        this.items = items;
        this.mNotifyPersionId = notifyPersionId;
    }


    @Override
    public String getPostString() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put removes a key when given null, so a null items array leaves items out
            // of the body.
            json.put("items", this.items);
            // A null status drops the key in the same way.
            json.put("status", this.status);
            // Only the third constructor sets this list. An empty list still sends an empty
            // scopeList array, while null sends none. For ids a and b, the body gains scopeList
            // ["a","b"].
            if (mNotifyPersionId != null) {
                JSONArray jsonxx = new JSONArray();
                for (String notify : mNotifyPersionId) {
                    jsonxx.put(notify);
                }
                json.put("scopeList", jsonxx);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public ReimburseSumbitApiResponse parseResponse(JSONObject content) {
        ReimburseSumbitApiResponse reimburseApiResponse = null;
        try {
            reimburseApiResponse = new ReimburseSumbitApiResponse(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reimburseApiResponse;
    }


    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class ReimburseSumbitApiResponse extends BasicResponse {
        public String id;

        public ReimburseSumbitApiResponse(JSONObject content) throws JSONException {
            super(content);
            JSONObject json;
            // When data is present it must be an object, or getJSONObject throws and parseResponse
            // returns null. A missing data or id leaves id null.
            if (content.has("data")) {
                json = content.getJSONObject("data");
            } else {
                json = null;
            }

            if (json != null && json.has("id")) {
                this.id = json.getString("id");
            } else {
                this.id = null;
            }
        }
    }
}
