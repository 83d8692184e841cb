/*
 * Holds the reply to a delegation request; a present, non-empty data value is parsed by the api's
 * Gson into the Reimburse field data.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalDeputeApi$ApprovalDeputeResponse extends BasicResponse {

    public Reimburse data;
    final ApprovalDeputeApi api;

    public ApprovalDeputeApi$ApprovalDeputeResponse(ApprovalDeputeApi api, JSONObject data) throws JSONException {
        super(data);
        this.api = api;
        String json = "";
        if (data != null && data.has("data")) {
            json = data.getString("data");
        }
        if (!TextUtils.isEmpty(json)) {
            // this.data is needed because the constructor parameter with the same name hides the
            // field.
            this.data = api.mGson.fromJson(json, Reimburse.class);
        }
    }
}
