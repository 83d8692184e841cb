/*
 * Posts the mobile and action strings given to the constructor, as a JSON body, to
 * profile/activate. The reply is wrapped in ActivateApiResponse, which adds nothing to
 * BasicResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "profile/activate";

    private String mMobile;
    private String mAction;

    public ActivateApi(String mobile, String action) {
        super(RELATIVE_URL);
        this.mMobile = mobile;
        this.mAction = action;
    }

    @Override
    public String getPostString() {
        JSONObject obj = new JSONObject();
        // org.json drops a key whose value is null, so a null mobile or action is left out of the
        // body rather than sent as null.
        try {
            obj.put("mobile", mMobile);
            obj.put("action", mAction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public ActivateApiResponse parseResponse(JSONObject obj) {
        try {
            return new ActivateApiResponse(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the response constructor throws, so callers must handle a null result.
        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class ActivateApiResponse extends BasicResponse {

        public ActivateApiResponse(JSONObject obj) throws JSONException {
            super(obj);
        }
    }
}
