/*
 * Issues an HTTP DELETE to "base/id", formed by String.format from the two constructor arguments;
 * for example, "posts" and "9" yield "posts/9". getPostString always yields "{}", and the URL type
 * is whatever the base class supplies.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 审批API
 */
public class DeleteApprovalApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "%s/%s";

    public DeleteApprovalApi(String base, String id) {
        super(String.format(RELATIVE_URL, base, id));
    }

    @Override
     public RequestParams getRequestParams() {
         return super.getRequestParams();
     }
     @Override
     protected int getHttpRequestType() {
         return HTTP_REQUEST_TYPE_DELETE;
     }
     @Override
     public String getPostString() {
         JSONObject jsonObject = new JSONObject();
         return jsonObject.toString();
     }


}
