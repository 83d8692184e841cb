/*
 * Sends a request to openaccount/noticeadmin using the POST_URL request type. The tenant id and
 * user given to the constructor are carried as request parameters. The reply is kept whole in
 * NoticeAdminApi$NoticeAdminApiResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAdminApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "openaccount/noticeadmin";
    private String mTenantId;
    private String mUser;

    public NoticeAdminApi(String tenentId, String user) {
        super(RELATIVE_URL);
        mTenantId = tenentId;
        mUser = user;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST_URL;
    }

    @Override
    protected RequestParams getRequestParams() {
        // Starts from the base parameters and appends tenantId and user, so both values passed at
        // construction reach the request.
        RequestParams requestParams = super.getRequestParams();
        requestParams.add("tenantId", mTenantId);
        requestParams.add("user", mUser);
        return requestParams;
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    @Override
    public NoticeAdminApi$NoticeAdminApiResponse parseResponse(JSONObject jsonObject) {
        // Null on JSONException, which is printed rather than passed on.
        NoticeAdminApi$NoticeAdminApiResponse resp = null;
        try {
            resp = new NoticeAdminApi$NoticeAdminApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

}
