/*
 * Wraps the reply to retracting a reimbursement. A non-empty "data" value is turned into a
 * Reimburse with the request's Gson; otherwise reimburse stays null.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RetractReimburseApi$RetractReimburseApiResponse extends BasicResponse
{
    final RetractReimburseApi api;
    public Reimburse reimburse;
    
	public RetractReimburseApi$RetractReimburseApiResponse(RetractReimburseApi api, JSONObject inFullJsonObj) throws JSONException {
		super(inFullJsonObj);
		this.api = api;
		String data = "";
		// The null and has checks keep a missing "data" from throwing, which getString alone would
		// do.
		if(inFullJsonObj != null && inFullJsonObj.has("data")){
		    data = inFullJsonObj.getString("data");
		}
		if(!TextUtils.isEmpty(data)) {
		    reimburse = api.mGson.fromJson(data, Reimburse.class);
		}
	}    
}
