/*
 * Describes a GET request to "outdoor/my" and parses the reply into a MyOutsideAllListApiResponse.
 * The superclass runs the request through these overrides.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人外勤列表
 */
public class MyOutsideAllListApi extends PelvaraServerAPI {

	private static final String RELATIVE_URL = "outdoor/my";

	public MyOutsideAllListApi(Map<String, Object> mapBody) {
		// Three keys are passed with the body map: type, offset and limit.
		super(RELATIVE_URL, mapBody, new String[]{"type", "offset", "limit"});
	}
	public MyOutsideAllListApi() {
		super(RELATIVE_URL);
	}

	/**
	 * getHttpUrlType is not overridden here, so the URL type comes from the superclass.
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
	public MyOutsideAllListApiResponse parseResponse(JSONObject response) {
		MyOutsideAllListApiResponse rlt = null;
		try {
			rlt = new MyOutsideAllListApiResponse(this, response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when building the response throws JSONException.
		return rlt;
	}
}
