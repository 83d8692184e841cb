/*
 * Describes a GET request to "outdoor/my" whose reply becomes a MyOutsideReceivedListApiResponse.
 * The superclass sends the request and invokes parseResponse with the JSON reply.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取外勤收到的列表
 */
public class MyOutsideReceivedListApi extends PelvaraServerAPI {

	private static final String RELATIVE_URL = "outdoor/my";

	public MyOutsideReceivedListApi(Map<String, Object> mapBody) {
		// Forwards the body map to the superclass along with the keys type, offset and limit.
		super(RELATIVE_URL, mapBody, new String[]{"type", "offset", "limit"});
	}
	public MyOutsideReceivedListApi() {
		super(RELATIVE_URL);
	}

	/**
	 * There is no getHttpUrlType override, so the superclass default applies.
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
	public MyOutsideReceivedListApiResponse parseResponse(JSONObject response) {
		MyOutsideReceivedListApiResponse rlt = null;
		try {
			rlt = new MyOutsideReceivedListApiResponse(this, response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns null when parsing threw JSONException.
		return rlt;
	}
}
