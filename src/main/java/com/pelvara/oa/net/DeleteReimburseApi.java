/*
 * Describes a DELETE call on reimburse/<id> with an empty JSON body. It overrides neither
 * getHttpUrlType nor parseResponse, so the server address type and reply parsing both come from
 * PelvaraServerAPI.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class DeleteReimburseApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "reimburse/%s";

    public DeleteReimburseApi(String id) {
        super(String.format(RELATIVE_URL, id));
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject postJson = new JSONObject();
        return postJson.toString();
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_DELETE;
    }
}
