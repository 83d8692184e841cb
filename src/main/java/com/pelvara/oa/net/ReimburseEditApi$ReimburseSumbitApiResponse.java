/*
 * Wraps the reply to a reimbursement edit; beyond the request that produced it, it keeps no
 * fields, and BasicResponse does the parsing.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseEditApi$ReimburseSumbitApiResponse extends BasicResponse
{
    final ReimburseEditApi api;
    
	public ReimburseEditApi$ReimburseSumbitApiResponse(ReimburseEditApi api, JSONObject inFullJsonObj) throws JSONException {
		super(inFullJsonObj);
		this.api = api;	
	}    
}
