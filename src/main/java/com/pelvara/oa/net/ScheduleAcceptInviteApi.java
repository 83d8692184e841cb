/*
 * Accepts an invitation to one schedule with a PUT to the OA host. The schedule id goes both into
 * the path and into a request parameter, and the reply is parsed into ScheduleData.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleAcceptInviteApi extends PelvaraServerAPI
{
    private static final String RELATIVE_URL = "schedule/%s/invite/accept";
    private String mId;

	public ScheduleAcceptInviteApi(String id) {
		// Id "s1" gives "schedule/s1/invite/accept".
		super(String.format(RELATIVE_URL,id));
		this.mId = id;
	}

	@Override
	public RequestParams getRequestParams(){
		RequestParams params = super.getRequestParams();
		// add appends to the superclass parameters rather than replacing an existing id entry.
		params.add("id", mId);
		return params;
	}

	@Override
	public ScheduleAcceptInviteApi$ScheduleAcceptInviteApiResponse parseResponse(JSONObject inFullJsonObj) {
		ScheduleAcceptInviteApi$ScheduleAcceptInviteApiResponse r = null;
		try {
			r = new ScheduleAcceptInviteApi$ScheduleAcceptInviteApiResponse(this, inFullJsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_PUT;
	}

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }
}
