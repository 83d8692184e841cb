/*
 * Gives DetailResponse the post's JSON for PostDetailActivity, taken from a
 * GetPostInfoApiResponse; any other response type yields null.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.GetPostInfoApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONObject;

/**
 * The post for PostDetailActivity.
 */
class PostInfoCallback extends DetailResponse {

    PostInfoCallback(PostDetailActivity activity) {
        super(activity);
    }

    @Override
    JSONObject json(BasicResponse response) {
        return response instanceof GetPostInfoApi.GetPostInfoApiResponse ? ((GetPostInfoApi.GetPostInfoApiResponse) response).mJsonObj : null;
    }
}
