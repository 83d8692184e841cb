/*
 * Sends a new mobile number together with its code as a JSON POST to "user/updatemobile".
 * ActivateApiResponse adds nothing beyond a link back to the request, so the result is whatever
 * BasicResponse reads. parseResponse returns null if building it throws JSONException.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号API
 */
public class UpdateMobileApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "user/updatemobile";

    private String mMobile;
    private String mCode;

    public UpdateMobileApi(String mobile, String code) {

        super(RELATIVE_URL);

        mMobile = mobile;
        mCode = code;
    }

    @Override
    public String getPostString() {
        // A JSONException from put is only printed, so the body may lack the keys after the
        // failing one. A null mobile or code leaves that key out, as org.json put removes a key
        // for a null value.
        JSONObject jo = new JSONObject();
        try {
            jo.put("mobile", mMobile);
            jo.put("code", mCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString();
    }

    @Override
    public ActivateApiResponse parseResponse(JSONObject jo) {
        ActivateApiResponse resp = null;
        try {
            resp = new ActivateApiResponse(this, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public static class ActivateApiResponse extends BasicResponse {
        final UpdateMobileApi outerApi;

        public ActivateApiResponse(
                UpdateMobileApi activateApi, JSONObject jo) throws JSONException {
            super(jo);

            outerApi = activateApi;
        }
    }
}
