/*
 * Wraps the reply to accepting a schedule invitation by building a ScheduleData from the "data"
 * object.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.ScheduleData;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAcceptInviteApi$ScheduleAcceptInviteApiResponse extends BasicResponse
{
    final ScheduleAcceptInviteApi api;
    
    public ScheduleData mSchedularData;
    
	public ScheduleAcceptInviteApi$ScheduleAcceptInviteApiResponse(ScheduleAcceptInviteApi api, JSONObject inFullJsonObj) throws JSONException {
		super(inFullJsonObj);
		this.api = api;
		// A missing or non-object "data" throws JSONException, and the request's parseResponse
		// then returns null.
		JSONObject obj = inFullJsonObj.getJSONObject("data");
		mSchedularData = ScheduleData.builder(obj, false);
	}    
}
