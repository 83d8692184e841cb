package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSingleDetailApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL  = "schedule/%s";

    private String mId;

    /**
     * Fetches one schedule. Edit and delete use the same path and URL type, and only the request
     * type tells these calls apart.
     */
    public ScheduleSingleDetailApi(String scheduleId) {
        super(String.format(RELATIVE_URL, scheduleId));
        this.mId = scheduleId;
    }

    @Override
    public RequestParams getRequestParams() {

        RequestParams params = super.getRequestParams();
        params.add("id", mId);

        return params;

    }

    @Override
    public ScheduleSingleDetailApiResponse parseResponse(JSONObject jsonObject) {

        ScheduleSingleDetailApiResponse response = null;

        try {
            response = new ScheduleSingleDetailApiResponse(this, jsonObject);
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

    public static class ScheduleSingleDetailApiResponse extends BasicResponse {

        /**
         * Holds the whole response, not only "data", so callers must read "data" themselves.
         */
        public JSONObject mJson;

        public ScheduleSingleDetailApiResponse(ScheduleSingleDetailApi owner,
                                               JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.owner = owner;

            mJson = jsonObject;

        }

        final ScheduleSingleDetailApi owner;

    }

}
