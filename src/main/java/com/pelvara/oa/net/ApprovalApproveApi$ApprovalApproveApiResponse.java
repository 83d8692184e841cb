/*
 * Holds the reply to an approve-or-refuse request: when the data value is present and non-empty,
 * the calling api's Gson parses it into a Reimburse.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalApproveApi$ApprovalApproveApiResponse extends BasicResponse {

    public Reimburse reimburse;
    final ApprovalApproveApi api;

    public ApprovalApproveApi$ApprovalApproveApiResponse(ApprovalApproveApi api, JSONObject data) throws JSONException {
        super(data);
        this.api = api;
        String json = "";
        if (data != null && data.has("data")) {
            // Taken as text so Gson can parse it. A missing data key leaves json empty, and
            // reimburse then stays null.
            json = data.getString("data");
        }
        if (!TextUtils.isEmpty(json)) {
            reimburse = api.mGson.fromJson(json, Reimburse.class);
        }
    }
}
