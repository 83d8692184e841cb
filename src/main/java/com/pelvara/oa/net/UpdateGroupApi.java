/*
 * Describes a POST of a group's name and member ids to the "groups" path on the OA URL type, and
 * reads back the group's id and name. getRequestParams and getPostString carry the same two
 * values, one as form parameters and one as a JSON body, so a change to either field must be made
 * in both. parseResponse wraps the reply in CreateGroupApiResponse and returns null when that
 * constructor throws JSONException, so callers must check for null.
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

public class UpdateGroupApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "groups";

    private String groupName;
    private ArrayList<Long> userIds;

    public UpdateGroupApi(String name, ArrayList<Long> ids) {
        super(RELATIVE_URL);
        groupName = name;
        userIds = ids;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        params.put("fullname", groupName);
        params.put("userIds", userIds);
        return params;
    }

    @Override
    public String getPostString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("fullname", groupName);
            JSONArray ids = new JSONArray();
            // userIds must be non-null, because a null list throws NullPointerException, which the
            // JSONException catch does not handle. Ids are added in list order, so ids 3 and 7
            // give "userIds":[3,7].
            for (Long temp : userIds) {
                ids.put(temp);
            }
            jo.put("userIds", ids);
            AppLogger.d("devtag", "sss=" + jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    public CreateGroupApiResponse parseResponse(JSONObject jo) {
        CreateGroupApiResponse resp = null;
        try {
            resp = new CreateGroupApiResponse(this, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    public static class CreateGroupModel {
        final UpdateGroupApi outerApi;

        public int id;
        public String fullname;

        public CreateGroupModel(UpdateGroupApi updateGroupApi) {
            outerApi = updateGroupApi;
        }
    }

    public static class CreateGroupApiResponse extends BasicResponse {
        final UpdateGroupApi outerApi;
        public CreateGroupModel createGroupModel;

        public CreateGroupApiResponse(UpdateGroupApi api, JSONObject jo) throws JSONException {
            super(jo);
            outerApi = api;
            // The whole reply, not a "data" member, is mapped onto CreateGroupModel, so id and
            // fullname are read from the reply's top-level keys.
            createGroupModel = outerApi.mGson.fromJson(jo.toString(), CreateGroupModel.class);
        }
    }
}
