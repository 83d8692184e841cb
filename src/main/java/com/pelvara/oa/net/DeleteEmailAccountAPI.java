/*
 * Removes a mail account by POSTing {"username": <address>} to mail/deleteAccount, rather than
 * using a DELETE verb. The reply is wrapped in a plain BasicResponse subclass.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteEmailAccountAPI extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "mail/deleteAccount";
    /**
     * The address is captured at construction and read only when the body is built.
     */
    private String mEmailAdd;

    public DeleteEmailAccountAPI(String emailAdd) {
        super(RELATIVE_URL);
        this.mEmailAdd = emailAdd;
    }

    @Override
    public String getPostString() {
        JSONObject postJson = new JSONObject();
        try {
            // In org.json, putting a null address removes the key, so the body becomes {}.
            postJson.put("username", mEmailAdd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    @Override
    public DeleteEmailAccountAPIResponse parseResponse(JSONObject jsonData) {
        // Parse failures are printed and turn into a null result.
        try {
            return new DeleteEmailAccountAPIResponse(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class DeleteEmailAccountAPIResponse extends BasicResponse {

        public DeleteEmailAccountAPIResponse(JSONObject jsonData) throws JSONException {
            super(jsonData);
        }
    }
}
