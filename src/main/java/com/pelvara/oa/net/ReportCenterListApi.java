/*
 * Fetches a page of a chat's message history with a GET to the OA host, sending an empty JSON
 * object as its body.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCenterListApi extends PelvaraServerAPI
{
    /**
     * The chat id fills the placeholder, so targetId "abc" gives "chats/abc/messages/history".
     */
    private static final String RELATIVE_URL = "chats/%s/messages/history";

	public ReportCenterListApi() {
		super(RELATIVE_URL);
	}

	public ReportCenterListApi(Map<String, Object> params) {
		// targetId is cast to String, so a non-string value throws ClassCastException, and a
		// missing key is formatted as "null".
		super(String.format(RELATIVE_URL, (String) params.get("targetId")), params, new String[]{"endMessageId", "limit"});
	}

	@Override
	public String getPostString() {
		JSONObject object = new JSONObject();
		return object.toString();
	}

	@Override
	public ReportCenterListApi$ReportCenterListApiResponse parseResponse(JSONObject inFullJsonObj) {
		ReportCenterListApi$ReportCenterListApiResponse r = null;
		try {
			r = new ReportCenterListApi$ReportCenterListApiResponse(this, inFullJsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_GET;
	}

	@Override
	protected int getHttpUrlType() {
		return HTTP_URL_TYPE_OA;
	}
}
