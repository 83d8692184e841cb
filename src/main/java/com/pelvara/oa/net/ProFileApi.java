/*
 * GET for the current user's profile at auth/profile on the OA URL type, with no extra parameters
 * and an empty JSON body. The reply is parsed into GetProFileInfoAPIResponse, which holds the
 * profile JSON and the app settings.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ProFileApi extends PelvaraServerAPI {


    public final static String CHATLIST_ACTION = "auth/profile";

    public ProFileApi() {
        // String.format with no arguments returns the path unchanged, as long as it holds no %
        // sign.
        super(String.format(CHATLIST_ACTION));
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {

        final JSONObject json = new JSONObject();

        return json.toString();
    }

    @Override
    public GetProFileInfoAPIResponse parseResponse(JSONObject response) {

        // Stays null when parsing throws JSONException, for example when data is missing.
        GetProFileInfoAPIResponse apiResponse = null;
        try {
            apiResponse = new GetProFileInfoAPIResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return apiResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }
}
