/*
 * Describes a DELETE call on the OA server that removes one group chat, addressed as
 * chats/<groupId>. It sends an empty JSON body and wraps the reply in DeleteGroupResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGroupApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "chats/%s" ;


    public DeleteGroupApi(String groupId) {
        super(String.format(RELATIVE_URL, groupId));
    }
    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        // The body is always the empty object {}; the group is identified only by the path.
        JSONObject postJson = new JSONObject();
        return postJson.toString();
    }

    @Override
    public DeleteGroupResponse parseResponse(JSONObject jsonData) {
        // If BasicResponse cannot read the reply, the exception is printed and null is returned
        // instead of a response.
        try {
            return new DeleteGroupResponse(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_DELETE;
    }

    public class DeleteGroupResponse extends BasicResponse {

        public DeleteGroupResponse(JSONObject jsonData) throws JSONException {
            super(jsonData);
        }
    }
}
