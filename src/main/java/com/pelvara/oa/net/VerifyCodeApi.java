/*
 * Asks the server for a verification code by posting a JSON body holding only the mobile number to
 * "user/verifycode". Its ActivateApiResponse adds no fields, so a caller learns the outcome from
 * what BasicResponse reads. parseResponse returns null if building it throws JSONException.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求验证码API
 */
public class VerifyCodeApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "user/verifycode";

    private String mMobile;

    public VerifyCodeApi(String mobile) {

        super(RELATIVE_URL);

        mMobile = mobile;
    }


    @Override
    public String getPostString() {
        JSONObject jo = new JSONObject();
        try {
            // A null mobile leaves the key out, so the body is then the empty object "{}".
            jo.put("mobile", mMobile);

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
        final VerifyCodeApi outerApi;

        public ActivateApiResponse(VerifyCodeApi activateApi, JSONObject jo) throws JSONException {
            super(jo);

            outerApi = activateApi;
        }
    }
}
