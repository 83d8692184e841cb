/*
 * Reads the approval reply's data field as a string and, when it is non-empty, maps it with the
 * request's mGson into a Reimburse. Otherwise reimburse stays null.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseApproveApiResponse extends BasicResponse {

    final ReimburseApproveApi api;
    public Reimburse reimburse;

    public ReimburseApproveApiResponse(ReimburseApproveApi api, JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.api = api;
        String data = "";
        if (jsonObject != null && jsonObject.has("data")) {
            // org.json getString returns a nested object as its JSON text, and that text is what
            // fromJson is given.
            data = jsonObject.getString("data");
        }
        if (!TextUtils.isEmpty(data)) {
            reimburse = api.mGson.fromJson(data, Reimburse.class);
        }
    }
}
