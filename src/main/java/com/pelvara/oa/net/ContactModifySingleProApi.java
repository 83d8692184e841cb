/*
 * Sends a PUT with a JSON body that changes one contact's status or role list, with the contact's
 * user id placed in the URL path. The constructor fixes the id, the kind of change and the value.
 * getPostString builds the body and, for a role change, reads the locally stored user to rebuild
 * the role list. parseResponse wraps the reply in a response that holds a partial User with only
 * status and roles set. JSON errors during parsing are printed and give a null response instead of
 * being thrown.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactModifySingleProApi extends PelvaraServerAPI {

    /**
     * The %s is filled with the user id, so id "u42" gives "contacts/u42".
     */
    private static final String RELATIVE_URL = "contacts/%s";

    public static final int TYPE_MODIFY_STATUS = 0; //修改状态
    public static final int TYPE_MODIFY_ROLE = 1; //修改角色

    private String userId;

    private String mValue;
    /**
     * Any type other than TYPE_MODIFY_STATUS is treated as a role change in getPostString, not
     * only TYPE_MODIFY_ROLE.
     */
    private int mType;

    public ContactModifySingleProApi(final String userId, int type, String value) {
        super(String.format(RELATIVE_URL, userId));
        this.userId = userId;
        mValue = value;
        mType = type;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            if(mType == TYPE_MODIFY_STATUS) {
                jsonObject.put("status", mValue);
            } else {
                JSONArray tJsonArray = new JSONArray();
                // The role list is rebuilt from the locally stored user. If that user is not found
                // or has no roles and the value is not "1", no "roles" key is written and the body is "{}".
                User user = UserModel.getInstance(PelvaraOAApplication.getContext()).queryUserByUserId(userId);
                if(user != null) {
                    String roles = user.getRoles();
                    if(!TextUtils.isEmpty(roles)) {
                        JSONArray jsonArray = new JSONArray(roles);
                        for(int i = 0; i < jsonArray.length(); i++) {
                            String role = jsonArray.getString(i);
                            // Stored roles are copied only when the value is "0" or "1", and role
                            // "1" is always dropped here. Example: stored ["1","3"] with value "0"
                            // gives ["3"], and with value "1" it gives ["3","1"] after the step
                            // below. Any other value, such as "2", gives an empty array.
                            if((mValue.equals("0") || mValue.equals("1")) && !role.equals("1")) {
                                tJsonArray.put(role);
                            }
                        }
                        jsonObject.put("roles", tJsonArray);
                    }
                }
                // Putting "roles" again replaces the earlier entry with the same array, which now
                // ends in "1". This step also creates the key when no stored roles were found.
                if("1".equals(mValue)) {
                    tJsonArray.put(mValue);
                    jsonObject.put("roles", tJsonArray);
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }

    @Override
    public ContactModifySingleProApiResponse parseResponse(JSONObject jsonObject) {
        ContactModifySingleProApiResponse response = null;
        try {
            response = new ContactModifySingleProApiResponse(this, jsonObject);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static class ContactModifySingleProApiResponse extends BasicResponse {

        final ContactModifySingleProApi parentApi;
        public User mUser;

        public ContactModifySingleProApiResponse(
                ContactModifySingleProApi parentApi, JSONObject jsonObject)
                throws JSONException {
            super(jsonObject);
            this.parentApi = parentApi;

            // getString throws JSONException when "data" is absent. parseResponse catches it and
            // returns null.
            if (jsonObject != null && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                JSONObject jObject = JsonUtils
                        .getJSONObject(jsonObject, "data");

                mUser = new User();
                // Only status and roles are read from "data"; every other User field keeps its
                // default.
                mUser.setStatus(JsonUtils.getString(jObject, "status"));
                mUser.setRoles(JsonUtils.getString(jObject, "roles"));

            }
        }

    }

}
