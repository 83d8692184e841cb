/*
 * Parses the reply to the profile request. From the top-level data object it keeps the profile
 * JSON as is and builds app settings from the settings object.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.AppSetting;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProFileInfoAPIResponse extends BasicResponse {

    final ProFileApi api;

    public JSONObject data;
    public AppSetting appSetting;

    public GetProFileInfoAPIResponse(ProFileApi api, JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.api = api;

        // A missing data key makes getJSONObject throw JSONException out of this constructor, and
        // ProFileApi.parseResponse then returns null.
        JSONObject jsonObj = jsonObject.getJSONObject("data");

        if (jsonObj != null) {

            data = JsonUtils.getJSONObject(jsonObj, "profile");
            appSetting = AppSetting.builder(JsonUtils.getJSONObject(jsonObj, "settings"));

        }

    }
}
