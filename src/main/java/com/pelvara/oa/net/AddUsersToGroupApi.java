/*
 * Posts a JSON body {"userIds":[...]} to group/ followed by the group id, with the URL type set to
 * HTTP_URL_TYPE_OA. The user id list is kept as given and turned into the array only when
 * getPostString runs, which also logs the body.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUsersToGroupApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "group/%s";

    private String groupName;

    private ArrayList<String> userIds;

    public AddUsersToGroupApi(String groupId, ArrayList<String> userIds) {
        super(String.format(RELATIVE_URL, groupId));

        // Stored by reference, not copied, so changes made to the list before the body is built
        // are sent. It must not be null, since getPostString loops over it directly.
        this.userIds = userIds;
    }
    /**
     * Only delegates to the superclass, so the request parameters are the inherited ones.
     */
    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {

        JSONObject obj = new JSONObject();

        try {
            JSONArray array = new JSONArray();
            for(String item : userIds){
                array.put(item);
            }
            obj.put("userIds", array);
            AppLogger.d("devtag","sss="+obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    @Override
    public AddUsersToGroupApiResponse parseResponse(JSONObject obj) {
        try {
            return new AddUsersToGroupApiResponse(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    /**
     * The only request among these that overrides the URL type.
     */
    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    public class AddUsersToGroupApiResponse extends BasicResponse {

        public AddUsersToGroupApiResponse(JSONObject obj) throws JSONException {
            super(obj);
        }
    }
}
