/*
 * Wraps the reply to retracting an approval. When "data" holds a non-empty value, it is turned
 * into a Reimburse using the request's Gson instance.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RetractApprovalApi$RetractReimburseApiResponse extends BasicResponse {
    final RetractApprovalApi api;
    public Reimburse reimburse;

    public RetractApprovalApi$RetractReimburseApiResponse(RetractApprovalApi api, JSONObject inFullJsonObj) throws JSONException {
        super(inFullJsonObj);
        this.api = api;
        // Starting from an empty string lets one emptiness check cover both a null root and a
        // missing "data" key, and in those cases reimburse stays null.
        String data = "";
        if (inFullJsonObj != null && inFullJsonObj.has("data")) {
            data = inFullJsonObj.getString("data");
        }
        if (!TextUtils.isEmpty(data)) {
            reimburse = api.mGson.fromJson(data, Reimburse.class);
        }
    }
}
