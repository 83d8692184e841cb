/*
 * Wraps the report statistics reply and, when a "data" field is present, uses Gson to turn it into
 * a ReportMangerModel.
 */
package com.pelvara.oa.net;

import com.google.gson.Gson;
import com.pelvara.oa.model.ReportMangerModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportManagerApi$ReportManagerResponse extends BasicResponse
{
    final ReportManagerApi api;
	public ReportMangerModel reportMangerModel;
    
	public ReportManagerApi$ReportManagerResponse(ReportManagerApi api, JSONObject inFullJsonObj) throws JSONException {
		super(inFullJsonObj);
		this.api = api;
		// Without "data" the model stays null, so callers must check it before use.
		if(inFullJsonObj != null && inFullJsonObj.has("data")) {
			Gson gson = new Gson();
			reportMangerModel = gson.fromJson(inFullJsonObj.getString("data"), ReportMangerModel.class);
		}
	}    
}
