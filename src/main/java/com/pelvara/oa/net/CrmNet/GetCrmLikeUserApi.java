/*
 * Fetches who liked a CRM object with a GET on followup/likes and resolves each liker to a locally
 * stored User. The object id and type are supplied both as query parameters and as a JSON body
 * string. parseResponse builds the inner response and returns null if a JSONException is thrown
 * while parsing.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.pelvara.oa.util.JsonUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCrmLikeUserApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "followup/likes";
    private String mObjectId;
    private String mObjectType;

    public GetCrmLikeUserApi(String objectId, String objectType) {
        super(RELATIVE_URL);
        mObjectId = objectId;
        mObjectType = objectType;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        params.put("objectType", mObjectType);
        params.put("objectId", mObjectId);
        return params;
    }

    @Override
    protected String getPostString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("objectType", mObjectType);
            obj.put("objectId", mObjectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected GetLikeUsersResponse parseResponse(JSONObject response) {
        GetLikeUsersResponse likeUsersResponse = null;
        try {
            likeUsersResponse = new GetLikeUsersResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return likeUsersResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetLikeUsersResponse extends BasicResponse {
        public List<User> userList = new ArrayList<>();

        /**
         * Only createdById is read from each like; the user comes from the local UserModel lookup.
         * Its result is added for every entry, so userList has one element per data item, in the
         * same order.
         */
        public GetLikeUsersResponse(JSONObject response) throws JSONException {
            super(response);

            if (response != null && response.has("data")){
                JSONArray data = response.getJSONArray("data");

                for(int i=0; i < data.length(); i++){
                    JSONObject innerObj = data.getJSONObject(i);
                    long createdById = JsonUtils.getLong(innerObj, "createdById");
                    User user = UserModel.getInstance(mContext).queryUserByUserId(String.valueOf(createdById));

                    userList.add(user);
                }
            }
        }
    }
}
