/*
 * Issues a GET to the OA server that completes an assistant reminder for the given user, with the
 * user's id in the URL path. No body content is built: getPostString yields an empty JSON object.
 * The response wrapper only applies the base parse and keeps a link back to this request. A
 * JSONException while parsing is printed and gives a null response.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactRemindApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "assistant/remind/complete/%s";
    private final User mUser;

    public ContactRemindApi(final User user) {
        // user must be non-null, because getUserId runs inside the super call before the field is
        // stored; a null user throws NullPointerException.
        super(String.format(RELATIVE_URL, user.getUserId()));
        mUser = user;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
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
        GetProFileModifyApiResponse response = null;
        try {
            response = new GetProFileModifyApiResponse(this, jsonObject);

        } catch(JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static class GetProFileModifyApiResponse extends BasicResponse {

        final ContactRemindApi parentApi;

        public GetProFileModifyApiResponse(
                ContactRemindApi parentApi, JSONObject jsonObject)
                throws JSONException {
            super(jsonObject);
            this.parentApi = parentApi;
        }

    }

}
