/*
 * Sends a POST with an empty JSON object body to freeregister/apply on the OA server. This class
 * declares no parseResponse, so the base class's reply handling applies.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class FreeRegisterBuyApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "freeregister/apply";

    public FreeRegisterBuyApi() {
        super(String.format(RELATIVE_URL));
    }

    @Override
    public RequestParams getRequestParams() {
        // Adds nothing to the base parameters; the body is the empty object from getPostString.
        RequestParams request = super.getRequestParams();
        return request;

    }

    @Override
    public String getPostString() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

}
