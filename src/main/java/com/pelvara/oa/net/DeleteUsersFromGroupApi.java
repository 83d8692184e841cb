/*
 * Describes a DELETE call on the OA server that removes one user from a group, addressed as
 * group/<groupId>/<userId>. It sends an empty JSON body and wraps the reply in
 * AddUsersToGroupResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteUsersFromGroupApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "group/%s/%s" ;


    public DeleteUsersFromGroupApi(String groupId,String userId) {
        // Argument order matters: the first %s takes groupId and the second takes userId, so
        // swapping them targets a different path.
        super(String.format(RELATIVE_URL, groupId,userId));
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
        JSONObject postJson = new JSONObject();
        return postJson.toString();
    }

    @Override
    public AddUsersToGroupResponse parseResponse(JSONObject jsonData) {
        try {
            // A JSONException while reading the reply is printed and null is returned.
            return new AddUsersToGroupResponse(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_DELETE;
    }

    public class AddUsersToGroupResponse extends BasicResponse {

        public AddUsersToGroupResponse(JSONObject jsonData) throws JSONException {
            super(jsonData);
        }
    }
}
