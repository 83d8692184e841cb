/*
 * Wraps the reply to creating a schedule by turning the "data" object into a ScheduleData.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleCreateApi$ScheduleCreateApiResponse extends BasicResponse
{
    final ScheduleCreateApi api;

    public ScheduleData mSchedularData;

	public ScheduleCreateApi$ScheduleCreateApiResponse(ScheduleCreateApi api, JSONObject inFullJsonObj) throws JSONException {
		super(inFullJsonObj);
		this.api = api;
		// getJSONObject throws when "data" is missing, so the request's parseResponse returns
		// null.
		JSONObject obj = inFullJsonObj.getJSONObject("data");
		mSchedularData = ScheduleData.builder(obj, false);
	}    
}
