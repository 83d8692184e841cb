/*
 * POST to user/passwordauth whose body is {"password": ...}. The reply is wrapped in
 * ActivateApiResponse, or null when that constructor throws JSONException.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordAuthApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "user/passwordauth";
    private String mPassword;

    public PasswordAuthApi(String password) {
        super(RELATIVE_URL);
        this.mPassword = password;
    }


    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            // With Android's org.json, putting a null value removes the key, so a null password
            // sends {}.
            object.put("password", mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public ActivateApiResponse parseResponse(JSONObject response) {
        ActivateApiResponse apiResponse = null;
        try {
            apiResponse = new ActivateApiResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apiResponse;
    }

    @Override
    protected int getHttpRequestType() {
        // There is no getHttpUrlType override here, so the base class picks the URL type.
        return HTTP_REQUEST_TYPE_POST;
    }
}
