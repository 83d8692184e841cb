/*
 * Updates a single field of one contact with a PUT_JSON request to contacts/{contactId}. The key
 * and value from the constructor are put both into the request parameters and into the JSON body.
 * For example, ("5","name","Ann") targets contacts/5 with body {"name":"Ann"}.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactModifyApi extends PelvaraServerAPI {
    private final static String RELATIVE_URL = "contacts/%s";
    private String mKey;
    private Object mValue;

    public ContactModifyApi(String contactId, String key, Object value) {
        super(String.format(RELATIVE_URL, contactId));
        mValue = value;
        mKey = key;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        params.put(mKey, mValue);
        return params;
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null mValue removes the key from the object instead of storing it, so the body
            // becomes "{}".
            jsonObject.put(mKey, mValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public GetProFileModifyApiResponse parseResponse(JSONObject jsonObject) {
        // Null is returned when the response constructor throws JSONException.
        GetProFileModifyApiResponse response = null;
        try {
            response = new GetProFileModifyApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static class GetProFileModifyApiResponse extends BasicResponse {
        final ContactModifyApi api;

        public GetProFileModifyApiResponse(ContactModifyApi api, JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.api = api;
        }
    }
}
