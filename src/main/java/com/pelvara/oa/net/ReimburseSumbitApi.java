/*
 * Builds a POST to the reimbursement collection that creates a record from a JSON array of items
 * and a status, and parses the reply into a Reimburse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseSumbitApi extends PelvaraServerAPI
{
    private static final String RELATIVE_URL = "reimburse";
	public ReimburseSumbitApi(JSONArray items, String status) {
		// No id is appended here, unlike the edit request, so the path is just "reimburse".
		super(RELATIVE_URL);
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
			// org.json removes a key set to null, so a null items or status is dropped from the
			// body instead of being written as null.
			array.put("items", items);
			array.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	@Override
	public ReimburseSumbitApi$ReimburseSumbitApiResponse parseResponse(JSONObject inFullJsonObj) {
		ReimburseSumbitApi$ReimburseSumbitApiResponse r = null;
		try {
			r = new ReimburseSumbitApi$ReimburseSumbitApiResponse(this, inFullJsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_POST;
	}
}
