/*
 * Reply to group creation. The whole reply JSON, not a data sub-object, is passed as text to the
 * request's mGson.fromJson to build CreateGroupModel.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PostShareMessageApiResponse extends BasicResponse {

    final PostShareMessageApi api;
    public CreateGroupModel createGroupModel;

    public PostShareMessageApiResponse(PostShareMessageApi api, JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.api = api;
        createGroupModel = api.mGson.fromJson(jsonObject.toString(), CreateGroupModel.class);

    }
}
