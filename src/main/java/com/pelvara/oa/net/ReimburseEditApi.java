/*
 * Builds a JSON PUT that replaces the items and status of one existing reimbursement, addressed by
 * its id in the path, and wraps the reply in ReimburseEditApi$ReimburseSumbitApiResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseEditApi extends PelvaraServerAPI
{
    private static final String RELATIVE_URL = "reimburse";
	public ReimburseEditApi(String reimburseId, JSONArray items, String status) {
		// The id becomes the last path segment, so id "42" gives "reimburse/42".
		super(RELATIVE_URL + "/" + reimburseId);
		this.items = items;
		this.status = status;
	}
    
    JSONArray items;
    JSONArray process;
    String status;
	@Override
	public String getPostString() {
		JSONObject array = new JSONObject();
		try {
			// org.json removes a key whose value is null, so a null items or status is left out of
			// the body rather than sent as null.
			array.put("items", items);
			array.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	@Override
	public ReimburseEditApi$ReimburseSumbitApiResponse parseResponse(JSONObject inFullJsonObj) {
		ReimburseEditApi$ReimburseSumbitApiResponse r = null;
		// A JSONException from the wrapper is printed and null is returned, so callers must handle
		// a null response.
		try {
			r = new ReimburseEditApi$ReimburseSumbitApiResponse(this, inFullJsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_PUT_JSON;
	}
}
