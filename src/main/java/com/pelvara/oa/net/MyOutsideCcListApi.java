/*
 * Describes a GET request to "outdoor/my" that is parsed into a MyOutsideCcListApiResponse. It
 * shares its path and keys with the other outdoor list requests.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOutsideCcListApi extends PelvaraServerAPI {

	private static final String RELATIVE_URL = "outdoor/my";

	public MyOutsideCcListApi(Map<String, Object> mapBody) {
		// The body map is passed on with the keys type, offset and limit.
		super(RELATIVE_URL, mapBody, new String[]{"type", "offset", "limit"});
	}
	public MyOutsideCcListApi() {
		super(RELATIVE_URL);
	}

	/**
	 * Neither this class nor its siblings override getHttpUrlType, so the superclass decides the
	 * URL type.
	 */
	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}

	@Override
	public String getPostString() {
		JSONObject jsonObject = new JSONObject();
		return jsonObject.toString();
	}

	@Override
	public MyOutsideCcListApiResponse parseResponse(JSONObject response) {
		MyOutsideCcListApiResponse rlt = null;
		try {
			rlt = new MyOutsideCcListApiResponse(this, response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null if the response constructor threw JSONException.
		return rlt;
	}
}
