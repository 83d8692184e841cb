/*
 * Sends an HTTP DELETE to a path built from a base segment and an id, with an empty JSON object as
 * body text. For example, base "posts" and id "42" give the path "posts/42".
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class DeleteActityApi extends PelvaraServerAPI{

    private static final String RELATIVE_URL = "%s/%s";

    public DeleteActityApi(String base, String id) {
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
