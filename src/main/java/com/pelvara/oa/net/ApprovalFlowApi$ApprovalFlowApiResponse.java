/*
 * Collects the entries of data.items into ApprovalFlow objects with Gson, keeping them in server
 * order.
 */
package com.pelvara.oa.net;

import com.google.gson.Gson;
import com.pelvara.oa.model.ApprovalFlow;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalFlowApi$ApprovalFlowApiResponse extends BasicResponse {

    public ArrayList<ApprovalFlow> mApprovalFlows = new ArrayList<>();
    final ApprovalFlowApi api;

    public ApprovalFlowApi$ApprovalFlowApiResponse(ApprovalFlowApi api, JSONObject data) throws JSONException {
        super(data);
        this.api = api;
        // optJSONObject yields null when data is absent or not an object. The check below then
        // leaves the list empty instead of throwing.
        JSONObject dataJson = data.optJSONObject("data");
        if (dataJson != null && dataJson.has("items")) {
            JSONArray jsonArray = dataJson.getJSONArray("items");
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into JSON text and parsed with a Gson that is
                // created once per reply; an element that is not an object still throws from
                // getting or parsing.
                ApprovalFlow category = gson.fromJson(jsonArray.get(i).toString(), ApprovalFlow.class);
                mApprovalFlows.add(category);
            }
        }
    }
}
