/*
 * Deprecated GET request for the organization list on the OA URL type. It sends the client's last
 * known version as If-Modified-Since, both as a request parameter and in the JSON body, and uses
 * "0" when no version is held. parseResponse builds an OrganizationApiResponse, which compares the
 * server's updateAt with this same version.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class OrganizationApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "organizations";
    /**
     * Package-visible so that OrganizationApiResponse can compare it with the returned updateAt.
     * Null or empty means no version is held.
     */
    String version = null;

    public OrganizationApi(String version) {
        super(RELATIVE_URL);
        this.version = version;

    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = super.getRequestParams();
        // TextUtils.isEmpty covers both null and "", so either one sends "0" instead of a version.
        if (TextUtils.isEmpty(version)) {
            requestParams.put("If-Modified-Since", "0");
        } else {
            requestParams.put("If-Modified-Since", version);
        }
        return requestParams;
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            if (TextUtils.isEmpty(version)) {
                object.put("If-Modified-Since", "0");
            } else {
                object.put("If-Modified-Since", version);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public OrganizationApiResponse parseResponse(JSONObject response) {
        // Stays null when the response constructor throws JSONException, for example when data or
        // items is missing.
        OrganizationApiResponse apiResponse = null;
        try {
            apiResponse = new OrganizationApiResponse(this, response);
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
