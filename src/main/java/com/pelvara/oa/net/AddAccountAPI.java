/*
 * Posts the mail address and password given to the constructor, as username and password in a JSON
 * body, to mail/addAccount. The reply is wrapped in AddAccountAPIResponse, which adds nothing to
 * BasicResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountAPI extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "mail/addAccount";

    private String mMail;
    private String mMailPassword;

    public AddAccountAPI(String mail, String mailPassword) {
        super(RELATIVE_URL);
        this.mMail = mail;
        this.mMailPassword = mailPassword;
    }
    
    @Override
    public String getPostString() {
        JSONObject obj = new JSONObject();
        // A null mail or password is left out of the body, since org.json removes a key that is
        // put with a null value.
        try {
            obj.put("username", mMail);
            obj.put("password", mMailPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public AddAccountAPIResponse parseResponse(JSONObject obj) {
        try {
            return new AddAccountAPIResponse(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned only when the response constructor throws.
        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class AddAccountAPIResponse extends BasicResponse {

        public AddAccountAPIResponse(JSONObject obj) throws JSONException {
            super(obj);
        }
    }
}
