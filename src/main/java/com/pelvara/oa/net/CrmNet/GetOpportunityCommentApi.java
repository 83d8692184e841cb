/*
 * Loads one slice of the comments on an opportunity with a GET on opportunity/{id}/comment and
 * maps them to CrmCommentModel objects. The opportunity id, offset and limit come from the
 * constructor and are sent three ways: the id alone in the path, and all three as query parameters
 * and in a JSON body string. parseResponse builds the inner response and returns null if a
 * JSONException is thrown while parsing.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOpportunityCommentApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "opportunity/%s/comment";
    private long opportunityId;
    private int offset;
    private int limit;


    public GetOpportunityCommentApi(long opportunityId , int offset, int limit) {
        // For opportunity 15 with offset 20 and limit 10, the path is opportunity/15/comment and
        // the query carries opportunityId=15, offset=20 and limit=10.
        super(String.format(RELATIVE_URL, opportunityId));
        this.opportunityId = opportunityId;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = super.getRequestParams();
        params.add("opportunityId", String.valueOf(opportunityId));
        params.add("offset", String.valueOf(offset));
        params.add("limit", String.valueOf(limit));
        return params;
    }


    @Override
    protected String getPostString() {
        // Unlike the query parameters, these values go into the JSON as numbers, not strings.
        JSONObject obj = new JSONObject();
        try {
            obj.put("opportunityId", opportunityId);
            obj.put("offset", offset);
            obj.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject response) {
        GetOpportunityCommentResponse commentResponse = null;
        try {
            commentResponse = new GetOpportunityCommentResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetOpportunityCommentResponse extends BasicResponse {
        public List<CrmCommentModel> opportunityCommentList = new ArrayList<>();

        public GetOpportunityCommentResponse(JSONObject response) throws JSONException {
            super(response);

            JSONArray dataArray = null;
            if(response != null && response.has("data")){
                dataArray = response.getJSONArray("data");
            }

            // A null response, a missing data key or an empty array returns here and leaves
            // opportunityCommentList empty; otherwise comments are added in the order of the data
            // array.
            if (dataArray == null || dataArray.length() <=0) return;

            for(int i=0; i < dataArray.length(); i++){
                JSONObject dataObject = dataArray.getJSONObject(i);

                CrmCommentModel opportunityComment = new CrmCommentModel();

                // Each scalar field uses an opt getter, so an absent number reads as 0 and an
                // absent string as empty; isLike is kept as the int that was sent.
                long id = dataObject.optLong("id");
                opportunityComment.setId(id);

                long customerId = dataObject.optLong("customerId");
                opportunityComment.setCustomerId(customerId);

                long commentCreateBy = dataObject.optLong("createBy");
                opportunityComment.setCreateBy(commentCreateBy);

                String commentContent = dataObject.optString("content");
                opportunityComment.setContent(commentContent);

                long commentCreateDate = dataObject.optLong("createDate");
                opportunityComment.setCreateDate(commentCreateDate);

                int commentType = dataObject.optInt("type");
                opportunityComment.setType(commentType);

                long commentOwnerId = dataObject.optLong("ownerId");
                opportunityComment.setOwnerId(commentOwnerId);

                String commentSenderName = dataObject.optString("senderName");
                opportunityComment.setSenderName(commentSenderName);

                String commentAvatar = dataObject.optString("avatarUrl");
                opportunityComment.setAvatarUrl(commentAvatar);

                String commentAttachment = dataObject.optString("attachment");
                opportunityComment.setAttachment(commentAttachment);

                long commentSubId = dataObject.optLong("subId");
                opportunityComment.setSubId(commentSubId);

                int commentReplyCount = dataObject.optInt("replyCount");
                opportunityComment.setReplyCount(commentReplyCount);

                int commentLikeCount = dataObject.optInt("likeCount");
                opportunityComment.setLikeCount(commentLikeCount);

                int commentIsLike = dataObject.optInt("isLike");
                opportunityComment.setIsLike(commentIsLike);

                // newAttachments is read with getJSONArray, so a comment without it throws
                // JSONException. The exception leaves this constructor, and parseResponse then
                // returns null for the whole response, not just for that comment.
                JSONArray newAttachments = dataObject.getJSONArray("newAttachments");
                List<MyFile> myFiles = new ArrayList<>();

                for(int j=0; j < newAttachments.length(); j++){
                    JSONObject innerObj = newAttachments.getJSONObject(j);
                    MyFile myFile = new MyFile();

                    myFile.setFileid(innerObj.optString("id"));
                    // version has no fallback here, so an absent version becomes "0"; length is
                    // also stored as decimal text, so 2048 becomes "2048".
                    myFile.setFversion(String.valueOf(innerObj.optInt("version")));
                    myFile.setFname(innerObj.optString("name"));
                    myFile.setType(innerObj.optString("type"));
                    myFile.setFsize(String.valueOf(innerObj.optInt("length")));
                    myFile.setCreateTime(innerObj.optLong("createdAt"));
                    myFile.setRemotesrc(innerObj.optString("url"));
                    myFiles.add(myFile);
                }

                // Every comment gets a file list, which is empty when the array is empty.
                opportunityComment.setNewAttachments(myFiles);
                opportunityCommentList.add(opportunityComment);
            }
        }
    }
}
