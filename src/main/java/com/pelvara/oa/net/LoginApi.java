/*
 * Logs a user in by POSTing the username and password as a JSON body to auth/login, then reads the
 * reply's data object into the user profile and the app settings. The constructor fixes the
 * credentials, getPostString serializes them, and parseResponse builds the response, returning
 * null if parsing throws.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.AppSetting;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "auth/login";

    private final String mUsername;
    private final String mPassword;

    public LoginApi(String username, String password) {
        super(RELATIVE_URL);
        mUsername = username;
        mPassword = password;
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        // The body carries the keys username and password; a null credential drops its key from
        // the object.
        JSONObject json = new JSONObject();
        try {
            json.put("username", mUsername);
            json.put("password", mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public GetSongInfoAPIResponse parseResponse(JSONObject json) {
        GetSongInfoAPIResponse response = null;
        try {
            response = new GetSongInfoAPIResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }


    public static class GetSongInfoAPIResponse extends BasicResponse {
        private final LoginApi api;
        /**
         * Public fields filled only from data; callers read them directly after a successful
         * parse.
         */
        public YXUser mUser;
        public AppSetting appSetting;

        public GetSongInfoAPIResponse(LoginApi api, JSONObject json) throws JSONException {
            super(json);
            this.api = api;
            // getJSONObject throws JSONException when data is absent or not an object, which makes
            // parseResponse return null instead of a response.
            JSONObject data = json.getJSONObject("data");

            if (null != data) {
                mUser = YXUser.fromJson(JsonUtils.getJsonObject(data, "profile"));
                appSetting = AppSetting.builder(JsonUtils.getJsonObject(data, "settings"));
            }
        }
    }

}
