/*
 * Describes a GET request to "outdoor/my" whose reply is parsed into a
 * MyOutsideSendedListApiResponse. The superclass drives the request through these overrides.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取外勤列表
 */
public class MyOutsideSendedListApi extends PelvaraServerAPI {

	private static final String RELATIVE_URL = "outdoor/my";

	public MyOutsideSendedListApi(Map<String, Object> mapBody) {
		// Passes the body map to the superclass with the keys type, offset and limit.
		super(RELATIVE_URL, mapBody, new String[]{"type", "offset", "limit"});
	}

	public MyOutsideSendedListApi() {
		super(RELATIVE_URL);
	}

	/**
	 * getHttpUrlType is left to the superclass because this class does not override it.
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
	public MyOutsideSendedListApiResponse parseResponse(JSONObject response) {
		MyOutsideSendedListApiResponse rlt = null;
		try {
			rlt = new MyOutsideSendedListApiResponse(this, response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Callers receive null when JSONException was thrown while building the response.
		return rlt;
	}
}
