/*
 * POSTs a user id to the run-as endpoint, sending it both as a request parameter and in a JSON
 * body, and parses the reply into that user's profile and settings.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RunasApi extends PelvaraServerAPI
{
    private static final String RELATIVE_URL = "auth/runas";
	private final String mId;
    
	public RunasApi(String id) {
		super(RELATIVE_URL);
		this.mId = id;
	}
	

	@Override
	public RequestParams getRequestParams(){
		RequestParams params = super.getRequestParams();
		// put replaces any "id" already in the superclass parameters, whereas add would append a
		// second value.
		params.put("id", mId);
		return params;		
	}
	
	@Override
	public String getPostString() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", mId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public RunasApi$GetSongInfoAPIResponse parseResponse(JSONObject inFullJsonObj) {
		// On JSONException the stack trace is printed and null is returned to the caller.
		RunasApi$GetSongInfoAPIResponse r = null;
		try {
			r = new RunasApi$GetSongInfoAPIResponse(this, inFullJsonObj);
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
