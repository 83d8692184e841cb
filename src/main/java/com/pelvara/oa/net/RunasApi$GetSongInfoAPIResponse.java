/*
 * Parses the reply to a run-as request into a user profile and app settings, built from the
 * "profile" and "settings" objects inside "data".
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.AppSetting;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RunasApi$GetSongInfoAPIResponse extends BasicResponse
{
    final RunasApi api;

    public AppSetting appSetting;
    public YXUser mUser;

    public RunasApi$GetSongInfoAPIResponse(RunasApi api, JSONObject inFullJsonObj) throws JSONException {
		super(inFullJsonObj);
		this.api = api;
		// getJSONObject throws instead of returning null when "data" is absent or is not an
		// object, and the request's parseResponse then yields null.
		JSONObject obj = inFullJsonObj.getJSONObject("data");
		if(obj != null) {
            mUser = YXUser.fromJson(JsonUtils.getJsonObject(obj,"profile"));
            appSetting = AppSetting.builder(JsonUtils.getJsonObject(obj,"settings"));
        }
	}    
}
