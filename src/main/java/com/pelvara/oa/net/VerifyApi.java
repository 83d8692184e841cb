/*
 * Posts a mobile number, verification code, action name and this device's id to "profile/verify",
 * and parses the user the server returns. VerifyApiResponse requires a "data" object in the reply.
 * When it is missing, getJSONObject throws JSONException and parseResponse returns null instead of
 * a response.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码API
 */
public class VerifyApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "profile/verify";

    private String mMobile;
    private String mVerifyCode;
    private String mAction;

    public VerifyApi(String mobile, String verifyCode, String action) {

        super(RELATIVE_URL);

        mMobile = mobile;
        mVerifyCode = verifyCode;
        mAction = action;
    }


    @Override
    public String getPostString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("mobile", mMobile);
            jo.put("vcode", mVerifyCode);
            jo.put("action", mAction);
            // deviceId is added to every request from the application's getUDID, so callers supply
            // only mobile, code and action.
            jo.put("deviceId", PelvaraOAApplication.getInstance().getUDID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString();
    }

    @Override
    public VerifyApiResponse parseResponse(JSONObject jo) {
        VerifyApiResponse resp = null;
        try {
            resp = new VerifyApiResponse(this, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public static class VerifyApiResponse extends BasicResponse {
        final VerifyApi outerApi;
        public YXUser mUser = new YXUser();

        public VerifyApiResponse(VerifyApi verifyApi, JSONObject jo) throws JSONException {
            super(jo);

            outerApi = verifyApi;
            JSONObject dataJson = jo.getJSONObject("data");
            // The default YXUser set at declaration is replaced by whatever YXUser.fromJson builds
            // from data, so mUser is never left at that default once construction succeeds.
            mUser = YXUser.fromJson(dataJson);
        }

    }
}
