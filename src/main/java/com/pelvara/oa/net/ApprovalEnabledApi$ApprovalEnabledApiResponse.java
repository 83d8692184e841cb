/*
 * Reads from data.enabledAndroid whether a feature is enabled for Android; only the text "1" gives
 * true.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalEnabledApi$ApprovalEnabledApiResponse extends BasicResponse {

    public boolean mBooleanEnabled;

    final ApprovalEnabledApi api;

    public ApprovalEnabledApi$ApprovalEnabledApiResponse(ApprovalEnabledApi api, JSONObject data) throws JSONException {
        super(data);
        this.api = api;
        if (data != null && data.has("data")) {
            // getJSONObject throws when data is not an object, and parseResponse then returns
            // null.
            String strEnabled = JsonUtils.getString(data.getJSONObject("data"), "enabledAndroid");
            if (!TextUtils.isEmpty(strEnabled)) {
                // Any other non-empty value, such as "0" or "true", gives false. A missing or
                // empty value leaves the default, false.
                mBooleanEnabled = strEnabled.equals("1") ? true : false;
            }
        }
    }
}
