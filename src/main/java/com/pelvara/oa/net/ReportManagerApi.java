/*
 * Queries report statistics with a GET to the OA host, filtered by report type and date and paged
 * by offset and limit. The same four values go out both as request parameters and in a JSON body.
 * The reply is parsed into ReportManagerApi$ReportManagerResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportManagerApi extends PelvaraServerAPI
{
    private static final String RELATIVE_URL = "reports/statistics";

    private int type;
    private long reportDate;
    public String offset;
    public String limit;

	public ReportManagerApi(int type, long reportDate, String offset, String limit) {
		super(RELATIVE_URL);
		this.type = type;
		this.reportDate = reportDate;
		this.offset = offset;
		this.limit = limit;
	}

	@Override
	public RequestParams getRequestParams(){
		// Starts from the superclass parameters so that whatever they already hold is kept, then
		// appends these four values.
		RequestParams params = super.getRequestParams();
		params.add("type", String.valueOf(type));
		// reportDate is written as its decimal long value, so 86400000 becomes "86400000".
		params.add("reportDate", String.valueOf(reportDate));
		params.add("offset", offset);
		params.add("limit", limit);
		return params;
	}

	@Override
	protected String getPostString() {
		JSONObject object = new JSONObject();
		try {
			object.put("type", type);
			object.put("reportDate", reportDate);
			object.put("offset", offset);
			object.put("limit", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	protected ReportManagerApi$ReportManagerResponse parseResponse(JSONObject inFullJsonObj) {
		ReportManagerApi$ReportManagerResponse r = null;
		try {
			r = new ReportManagerApi$ReportManagerResponse(this, inFullJsonObj);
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
