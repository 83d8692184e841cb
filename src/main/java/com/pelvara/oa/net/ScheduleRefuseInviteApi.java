package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleRefuseInviteApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL  = "schedule/%s/invite/refuse";

    private String mId;

    /**
     * Refuses the invitation to one schedule. The id goes into the path and also into the
     * parameters.
     */
    public ScheduleRefuseInviteApi(String mId) {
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
     * Returns null when "data" is missing or is not an object.
     */
    @Override
    public ScheduleRefuseInviteApiResponse parseResponse(JSONObject jsonObject) {

        ScheduleRefuseInviteApiResponse response = null;

        try {
            response = new ScheduleRefuseInviteApiResponse(this, jsonObject);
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
        return HTTP_REQUEST_TYPE_PUT;
    }

    public static class ScheduleRefuseInviteApiResponse extends BasicResponse {


        public String mId;

        public JSONObject mInvited;


        public ScheduleRefuseInviteApiResponse(ScheduleRefuseInviteApi owner,
                                               JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.owner = owner;

            JSONObject data = jsonObject.getJSONObject("data");

            // Only "data" is required. id and invited are read through JsonUtils instead of the
            // throwing getters.
            mId = JsonUtils.getString(data, "id");
            mInvited = JsonUtils.getJsonObject(data, "invited");

        }

        final ScheduleRefuseInviteApi owner;

    }

}
