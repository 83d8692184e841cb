/*
 * Wraps the reply to creating a reimbursement and uses Gson to turn its "data" field into a
 * Reimburse.
 */
package com.pelvara.oa.net;

import com.google.gson.Gson;
import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseSumbitApi$ReimburseSumbitApiResponse extends BasicResponse
{
    final ReimburseSumbitApi api;
    public Reimburse mReimburse;
    
	public ReimburseSumbitApi$ReimburseSumbitApiResponse(ReimburseSumbitApi api, JSONObject inFullJsonObj) throws JSONException {
		super(inFullJsonObj);
		this.api = api;	
		Gson gson = new Gson();
		// getString throws JSONException when "data" is missing, and the request's parseResponse
		// then returns null.
		mReimburse = gson.fromJson(inFullJsonObj.getString("data"), Reimburse.class);
	}    
}
