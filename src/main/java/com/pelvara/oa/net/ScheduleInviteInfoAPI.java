package com.pelvara.oa.net;

import android.util.Log;

import com.google.gson.Gson;
import com.pelvara.oa.model.ScheduleInviteDetailModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 邀请日程的详细信息
 */
public class ScheduleInviteInfoAPI extends PelvaraServerAPI {

    private static final String RELATIVE_URL  = "schedule/%s/invite";

    private String mId;

    /**
     * Reads the invitation details of one schedule. The id goes into the path and also into the
     * parameters.
     */
    public ScheduleInviteInfoAPI(String mId) {
        super(String.format(RELATIVE_URL, mId));
        this.mId = mId;
    }

    @Override
    public RequestParams getRequestParams() {

        RequestParams params = super.getRequestParams();
        params.add("id", mId);

        return params;

    }

    /**
     * Returns null when "data" is missing or is not an object, so callers must check for null.
     */
    @Override
    public ScheduleInviteInfoApiResponse parseResponse(JSONObject jsonObject) {

        ScheduleInviteInfoApiResponse response = null;

        try {
            response = new ScheduleInviteInfoApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;

    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public static class ScheduleInviteInfoApiResponse extends BasicResponse {

        public ScheduleInviteDetailModel scheduleInviteDetailModel;

        public ScheduleInviteInfoApiResponse(ScheduleInviteInfoAPI owner,
                                             JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.owner = owner;

            JSONObject data = jsonObject.getJSONObject("data");
            Log.e("jdoe","d="+data.toString());
            // Gson maps the whole "data" object onto the model. Fields with no matching key stay
            // unset, and a missing key raises no error.
            scheduleInviteDetailModel = new Gson().fromJson(data.toString(),ScheduleInviteDetailModel.class);
        }

        final ScheduleInviteInfoAPI owner;

    }
}
