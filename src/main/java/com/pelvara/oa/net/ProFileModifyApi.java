/*
 * JSON PUT to profile that writes the user's editable profile fields. Values are read from the
 * YXUser when the request is serialized, not when it is built, so later changes to that object are
 * sent. getRequestParams and getPostString carry the same fields. avatar is added only for a
 * non-empty avatarId, and the passwords are sent as given. The reply becomes a
 * ProFileModifyApiResponse, or null if its constructor throws JSONException.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ProFileModifyApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "profile";
    private final YXUser user;
    /**
     * Both passwords stay null when the two-argument, avatar-only constructor is used.
     */
    private String oldPassword = null;
    private String newPassword = null;
    private String avatarId = null;

    public ProFileModifyApi(final YXUser user, String oldPassword, String newPassword, String avatarId) {
        super(RELATIVE_URL);
        this.user = user;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.avatarId = avatarId;
    }

    public ProFileModifyApi(final YXUser user, String avatarId) {
        super(RELATIVE_URL);
        this.user = user;
        this.avatarId = avatarId;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = super.getRequestParams();
        requestParams.put("fullname", user.getFullname());
        // An empty or null avatarId leaves avatar out entirely instead of sending an empty value.
        if (!TextUtils.isEmpty(avatarId)) {
            requestParams.put("avatar", avatarId);
        }
        requestParams.put("oldPassword", oldPassword);
        requestParams.put("newPassword", newPassword);
        requestParams.put("birthday", user.getBirthday());
        // The joinedAt key is filled from getEntryDate, and the bank and nationalId fields follow
        // in the same way.
        requestParams.put("joinedAt", user.getEntryDate());
        requestParams.put("departmentId", user.getDepartmentId());
        requestParams.put("phone", user.getPhone());
        requestParams.put("jobTitle", user.getJobTitle());
        requestParams.put("qq", user.getQq());
        requestParams.put("email", user.getEmail());
        requestParams.put("mobile", user.getMobile());

        requestParams.put("bankName", user.getBankName());
        requestParams.put("bankAccountNumber", user.getBankAccountNumber());
        requestParams.put("bankAccountName", user.getBankAccountName());
        requestParams.put("nationalId", user.getNationalId());
        return requestParams;
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            // With Android's org.json, put with a null value removes the key, so null fields, such
            // as both passwords in the avatar-only form, are left out of the body instead of being
            // sent as null.
            object.put("fullname", user.getFullname());

            if (!TextUtils.isEmpty(avatarId)) {
                object.put("avatar", avatarId);
            }
            object.put("oldPassword", oldPassword);
            object.put("newPassword", newPassword);
            object.put("birthday", user.getBirthday());
            object.put("joinedAt", user.getEntryDate());
            object.put("departmentId", user.getDepartmentId());
            object.put("phone", user.getPhone());
            object.put("jobTitle", user.getJobTitle());
            object.put("qq", user.getQq());
            object.put("email", user.getEmail());
            object.put("mobile", user.getMobile());
            object.put("bankName", user.getBankName());
            object.put("bankAccountNumber", user.getBankAccountNumber());
            object.put("bankAccountName", user.getBankAccountName());
            object.put("nationalId", user.getNationalId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public ProFileModifyApiResponse parseResponse(JSONObject response) {
        ProFileModifyApiResponse apiResponse = null;
        try {
            apiResponse = new ProFileModifyApiResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apiResponse;
    }

    @Override
    protected int getHttpRequestType() {
        // Sent as a PUT with a JSON body. There is no getHttpUrlType override, so the base class
        // picks the URL type.
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }


}
