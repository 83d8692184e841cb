/*
 * Retracts one reimbursement by POSTing an empty JSON object to a path that carries its id, and
 * parses the reply into a Reimburse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class RetractReimburseApi extends PelvaraServerAPI
{
    private static final String RELATIVE_URL = "reimburse/%s/retract";

	public RetractReimburseApi(String id) {
		// Id "7" gives "reimburse/7/retract".
		super(String.format(RELATIVE_URL, id));
	}

	@Override
	public String getPostString() {
		JSONObject object = new JSONObject();
		return object.toString();
	}

	@Override
	public RetractReimburseApi$RetractReimburseApiResponse parseResponse(JSONObject inFullJsonObj) {
		// Null is returned when the wrapper throws JSONException, so callers must check for it.
		RetractReimburseApi$RetractReimburseApiResponse r = null;
		try {
			r = new RetractReimburseApi$RetractReimburseApiResponse(this, inFullJsonObj);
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
