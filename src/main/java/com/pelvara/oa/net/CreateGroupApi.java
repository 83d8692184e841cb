/*
 * POSTs a new discussion group, with a name and member user ids, to the OA server's "chats"
 * endpoint. The same two values are built both as RequestParams and as a JSON body. parseResponse
 * maps the reply's "data" string onto CreateGroupModel through the inherited Gson instance. The
 * model stays null when data is missing or empty, and JSON errors give a null response.
 */
package com.pelvara.oa.net;

import android.text.TextUtils;

import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupApi extends PelvaraServerAPI {
	private static final String RELATIVE_URL = "chats";
	private String groupName;
	private ArrayList<String> userIds;

    /**
     * 新建讨论组
     * @param groupName 群组名称
     * @param userIds 人员id集合
     */
    public CreateGroupApi(String groupName, ArrayList<String> userIds) {
        super(RELATIVE_URL);
        this.groupName = groupName;
        this.userIds = userIds;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        // These params carry the same name and id list that getPostString puts in the JSON body.
        params.put("fullname", groupName);
        params.put("userIds", userIds);
        return params;
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fullname",groupName);
            JSONArray array = new JSONArray();
            // userIds must be non-null: a null list throws NullPointerException, which the
            // JSONException catch does not stop. An empty list sends "userIds": [].
            for (String id : userIds) {
                array.put(id);
            }
            jsonObject.put("userIds",array);
            AppLogger.d("hewei","sss="+jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    @Override
    public CreateGroupApiResponse parseResponse(JSONObject jsonObject) {
        CreateGroupApiResponse response = null;
        try {
            response = new CreateGroupApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_POST;
	}

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    public static class CreateGroupApiResponse extends BasicResponse {

        final CreateGroupApi parentApi;
        public CreateGroupModel createGroupModel;

        public CreateGroupApiResponse(
                CreateGroupApi parentApi, JSONObject jsonObject)
                throws JSONException {
            super(jsonObject);
            this.parentApi = parentApi;

            String dataString = "";

            // Checking has() first means a reply without "data" leaves dataString empty instead of
            // throwing.
            if (jsonObject != null && jsonObject.has("data")) {
                dataString = jsonObject.getString("data");
            }

            if (!TextUtils.isEmpty(dataString)) {
                // Gson fills groupId only from a "groupId" key in data; any other key leaves it
                // null.
                createGroupModel = parentApi.mGson.fromJson(dataString, CreateGroupModel.class);
            }
        }

    }

    public static class CreateGroupModel {
        final CreateGroupApi parentApi;
        public String groupId;

        public CreateGroupModel(CreateGroupApi parentApi) {
            this.parentApi = parentApi;
        }
    }
}
