/*
 * Changes the login password by posting the old and new passwords as JSON to profile/password.
 * parseResponse wraps the reply in a response type that adds nothing to BasicResponse, and returns
 * null if its construction throws JSONException.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置登录密码
 */
public class SetPasswordApi extends PelvaraServerAPI {

    /**
     * profile/password
     */
    private final static String RELATIVE_URL = "profile/password";
    /**
     * Held unchanged from the constructor until getPostString reads them.
     */
    private String mOldPassword, mPassword;

    /**
     * @param oldPassword 旧的用户密码
     * @param password    新的用户密码
     */
    public SetPasswordApi(String oldPassword, String password) {
        super(RELATIVE_URL);
        mOldPassword = oldPassword;
        mPassword = password;
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            // The new password goes under the key newPassword; a null value removes the key under
            // Android's org.json, so the body would then lack it.
            object.put("oldPassword", mOldPassword);
            object.put("newPassword", mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public SetPasswordApiResponse parseResponse(JSONObject response) {
        SetPasswordApiResponse resp = null;
        try {
            resp = new SetPasswordApiResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class SetPasswordApiResponse extends BasicResponse {

        public SetPasswordApiResponse(JSONObject response) throws JSONException {
            super(response);
        }
    }
}
