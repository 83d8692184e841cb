/*
 * POST to profile/password that changes the user's password. It sends the user's full name with
 * the old and new passwords, both as request parameters and as a JSON body. The reply becomes a
 * ProFilePasswordModifyApiResponse, or null if its constructor throws JSONException.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ProFilePasswordModifyApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "profile/password";
    /**
     * Only getFullname is read from this object, and it is read at serialization time.
     */
    private final YXUser user;
    private String oldPassword = null;
    private String newPassword = null;

    public ProFilePasswordModifyApi(final YXUser user, String oldPassword, String newPassword) {
        super(RELATIVE_URL);
        this.user = user;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = super.getRequestParams();
        requestParams.put("fullname", user.getFullname());
        requestParams.put("oldPassword", oldPassword);
        requestParams.put("newPassword", newPassword);
        return requestParams;
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            // Android's org.json drops keys whose value is null, so a null full name or password
            // is missing from the body.
            object.put("fullname", user.getFullname());
            object.put("oldPassword", oldPassword);
            object.put("newPassword", newPassword);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public ProFilePasswordModifyApiResponse parseResponse(JSONObject response) {
        ProFilePasswordModifyApiResponse apiResponse = null;
        try {
            apiResponse = new ProFilePasswordModifyApiResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apiResponse;
    }

    @Override
    protected int getHttpRequestType() {
        // Uses POST, unlike the JSON PUT of ProFileModifyApi. The URL type is left to the base
        // class.
        return HTTP_REQUEST_TYPE_POST;
    }
}
