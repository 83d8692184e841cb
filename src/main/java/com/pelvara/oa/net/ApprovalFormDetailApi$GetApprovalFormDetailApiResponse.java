/*
 * Uses Gson to parse the data object of a form-options reply into an ApprovalOptionsModel.
 */
package com.pelvara.oa.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelvara.oa.model.ApprovalOptionsModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalFormDetailApi$GetApprovalFormDetailApiResponse extends BasicResponse {

    public ApprovalOptionsModel data;
    final ApprovalFormDetailApi api;

    public ApprovalFormDetailApi$GetApprovalFormDetailApiResponse(ApprovalFormDetailApi api, JSONObject responseJson) throws JSONException {
        super(responseJson);
        this.api = api;
        Gson gson = new Gson();
        // Without a data key, data stays null.
        if (responseJson.has("data")) {
            try {
                // JSON that does not fit the model leaves data null. A data value that is not an
                // object throws JSONException from the constructor instead.
                data = gson.fromJson(responseJson.getJSONObject("data").toString(), ApprovalOptionsModel.class);
            } catch (JsonSyntaxException e) {
                data = null;
            }
        }

    }
}
