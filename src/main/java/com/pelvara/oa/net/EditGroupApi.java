/*
 * Edits a group chat on the OA server with a JSON PUT to chats/<groupId>. The constructors set the
 * name, the pinned and notify flags, or all three. getPostString emits only the fields that were
 * set, and the reply is wrapped in GetGroupInfoApiResponse.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGroupApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "chats/%s" ;

    private String groupName;
    /**
     * These are boxed Booleans so that null can mean "leave unchanged" and be omitted from the
     * body.
     */
    private Boolean pinned;
    private Boolean notify;

    public EditGroupApi(String groupId, String groupName) {
        super(String.format(RELATIVE_URL, groupId));
        this.groupName = groupName;
    }

    public EditGroupApi(String groupId, Boolean pinned, Boolean notify) {
        super(String.format(RELATIVE_URL, groupId));
        this.pinned = pinned;
        this.notify = notify;
    }

    public EditGroupApi(String groupId, String groupName, Boolean pinned, Boolean notify) {
        super(String.format(RELATIVE_URL, groupId));
        this.groupName=groupName;
        this.pinned = pinned;
        this.notify = notify;
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject postJson = new JSONObject();
        try {
            // The group name is sent under the key fullname. For example, EditGroupApi("g1", true,
            // null) builds {"pinned":true}, with no name key and no notify key.
            if(!TextUtils.isEmpty(groupName))
                postJson.put("fullname", groupName);
            if(pinned != null)
                postJson.put("pinned", pinned.booleanValue());
            if(notify != null)
                postJson.put("notify", notify.booleanValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    @Override
    public GetGroupInfoApiResponse parseResponse(JSONObject jsonData) {
        // If BasicResponse rejects the reply, the exception is printed and null is returned.
        try {
            return new GetGroupInfoApiResponse(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    public class GetGroupInfoApiResponse extends BasicResponse {
        public GetGroupInfoData getGroupInfoData ;


        public GetGroupInfoApiResponse(JSONObject jsonData) throws JSONException {
            super(jsonData);
        }
    }

    /**
     * A plain holder of group fields with public members. It is a non-static inner class, so each
     * instance needs an enclosing EditGroupApi.
     */
    public class GetGroupInfoData {
        public String fullname;
        public int sourceId;
        public int targetId;
        public int targetType;
        public int[] userIds;

        public GetGroupInfoData() {
        }
    }
}
