/*
 * Loads the comments, with their log entries, for one object by a GET to comments/list/withLog,
 * passing the object's type and id as request parameters. The reply is kept as raw JSON.
 * CommentListData describes how Gson maps a data array to a list of Comment.
 */
package com.pelvara.oa.net;

import com.google.gson.annotations.SerializedName;
import com.pelvara.oa.model.Comment;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentsApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "comments/list/withLog";
    private String mObjectId;
    private String mObjectType;

    public GetCommentsApi(String objectId, String objectType) {
        super(String.format(RELATIVE_URL));
        mObjectId = objectId;
        mObjectType = objectType;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = super.getRequestParams();
        // Both values are added on every call, on top of whatever the base class supplies.
        requestParams.put("objectType", mObjectType);
        requestParams.put("objectId",mObjectId);
        return requestParams;
    }

    @Override
    public GetCommentApiResponse parseResponse(JSONObject content) {
        // If building the response throws JSONException, the trace is printed and null is
        // returned.
        GetCommentApiResponse getCommentApiResponse = null;
        try {
            getCommentApiResponse = new GetCommentApiResponse(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getCommentApiResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class CommentListData {

        /**
         * SerializedName binds the JSON key data to this field.
         */
        @SerializedName("data")
        public List<Comment> commentList;
    }

    public class GetCommentApiResponse extends BasicResponse {

        public JSONObject mCommentsJsonObj;

        public GetCommentApiResponse(JSONObject content) throws JSONException {
            super(content);
            this.mCommentsJsonObj = content;
        }
    }
}
