/*
 * Deletes one contact by sending a DELETE to contacts/{userId} on the OA base URL with an empty
 * JSON body. The user's id is read once in the constructor to build the path. The reply is wrapped
 * in GetProFileModifyApiResponse, which adds nothing to the base response.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDeleteApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "contacts/%s";
    private final User mUser;


    public ContactDeleteApi(User user) {
        // user must be non-null, since getUserId is called while building the path; an id of 12
        // gives contacts/12.
        super(String.format(RELATIVE_URL, user.getUserId()));
        mUser = user;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_DELETE;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    @Override
    public GetProFileModifyApiResponse parseResponse(JSONObject jsonObject) {
        // Null is returned when creating the response throws JSONException.
        GetProFileModifyApiResponse response = null;
        try {
            response = new GetProFileModifyApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static class GetProFileModifyApiResponse extends BasicResponse {
        final ContactDeleteApi api;

        public GetProFileModifyApiResponse(ContactDeleteApi api, JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.api = api;
        }
    }
}
