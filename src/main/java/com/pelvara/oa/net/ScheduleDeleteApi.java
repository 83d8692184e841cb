package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts on one schedule by id. The id goes into the path and also into the request parameters.
 */
public class ScheduleDeleteApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL  = "schedule/%s";

    private String mId;

    public ScheduleDeleteApi(String mId) {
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
     * Returns null when the body cannot be parsed, so callers must check for null before reading
     * mDeleteSuccess.
     */
    @Override
    public ScheduleDeleteApiResponse parseResponse(JSONObject jsonObject) {

        ScheduleDeleteApiResponse response = null;

        try {
            response = new ScheduleDeleteApiResponse(this, jsonObject);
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
        return HTTP_REQUEST_TYPE_DELETE;
    }

    public static class ScheduleDeleteApiResponse extends BasicResponse {

        public boolean mDeleteSuccess;

        public ScheduleDeleteApiResponse(ScheduleDeleteApi owner,
                                         JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            this.owner = owner;

            // Throws when "data" is absent or cannot be read as a boolean. parseResponse then
            // returns null.
            mDeleteSuccess = jsonObject.getBoolean("data");

        }

        final ScheduleDeleteApi owner;

    }
}
