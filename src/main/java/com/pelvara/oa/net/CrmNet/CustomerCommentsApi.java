/*
 * Fetches one page of a customer's comments and turns the reply into comment models. The customer
 * id goes into the URL path and is also sent as customerId with offset and limit, both as request
 * parameters and as a JSON body, and getHttpRequestType selects GET. parseResponse hands the reply
 * JSON to GetAllCommentsResponse, which walks the data array once and builds one CrmCommentModel
 * per element, each with its own list of attachment files.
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

/**
 * 获取客户全部评论api
 */
public class CustomerCommentsApi extends PelvaraServerAPI {

    /**
     * String.format in the constructor fills the %s with the customer id, so customer 42 gives
     * customer/42/comments.
     */
    private static final String RELATIVE_URL = "customer/%s/comments";
    private String customerId;
    private int offset;
    private int limit;

    public CustomerCommentsApi(String customerId, int offset, int limit) {
        super(String.format(RELATIVE_URL, customerId));
        this.customerId = customerId;
        this.offset = offset;
        this.limit = limit;
    }

    /**
     * Adds customerId, offset and limit to the parameters built by the superclass; offset 20 and
     * limit 10 are sent as the strings "20" and "10".
     */
    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = super.getRequestParams();
        requestParams.add("customerId", customerId);
        requestParams.add("offset", String.valueOf(offset));
        requestParams.add("limit", String.valueOf(limit));
        return requestParams;
    }

    /**
     * customerId must be a decimal integer string, because Integer.parseInt otherwise throws
     * NumberFormatException, which this JSONException catch does not handle; after a JSONException
     * the object built so far is still serialized.
     */
    @Override
    protected String getPostString() {
        JSONObject reqJsonObj = new JSONObject();
        try {
            reqJsonObj.put("customerId", Integer.parseInt(customerId));
            reqJsonObj.put("offset", offset);
            reqJsonObj.put("limit", limit);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqJsonObj.toString();
    }

    /**
     * Returns null when the response constructor throws a JSONException, for example when data is
     * present but is not an array, so callers must handle a null result.
     */
    @Override
    protected GetAllCommentsResponse parseResponse(JSONObject response) {
        GetAllCommentsResponse parsedResponse = null;
        try {
            parsedResponse = new GetAllCommentsResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedResponse;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetAllCommentsResponse extends BasicResponse {
        final CustomerCommentsApi owner;
        /**
         * Starts empty and stays empty when the reply is null, has no data key, or data is an
         * empty array.
         */
        public List<CrmCommentModel> commentList = new ArrayList<>();

        public GetAllCommentsResponse(CustomerCommentsApi owner, JSONObject response)
                throws JSONException {
            super(response);
            this.owner = owner;

            JSONArray array = null;
            if (response != null && response.has("data")) {
                array = response.getJSONArray("data");
            }
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws if an element is not an object, which aborts the whole
                    // parse; the opt getters below fall back to 0 or an empty string for missing
                    // keys instead.
                    JSONObject jsonObject = array.getJSONObject(i);
                    CrmCommentModel comment = new CrmCommentModel();
                    comment.setId(jsonObject.optLong("id"));
                    comment.setCustomerId(jsonObject.optLong("customerId"));
                    comment.setCreateBy(jsonObject.optLong("createBy"));
                    comment.setContent(jsonObject.optString("content"));
                    comment.setCreateDate(jsonObject.optLong("createDate"));
                    comment.setType(jsonObject.optInt("type"));
                    comment.setOwnerId(jsonObject.optLong("ownerId"));
                    comment.setSenderName(jsonObject.optString("senderName"));
                    comment.setAvatarUrl(jsonObject.optString("avatarUrl"));
                    comment.setAttachment(jsonObject.optString("attachment"));
                    comment.setSubId(jsonObject.optLong("subId"));
                    comment.setReplyCount(jsonObject.optInt("replyCount"));
                    comment.setLikeCount(jsonObject.optInt("likeCount"));
                    comment.setIsLike(jsonObject.optInt("isLike"));
                    // optJSONArray yields null when newAttachments is absent, and the comment then
                    // gets an empty file list rather than null.
                    JSONArray jArraycom = jsonObject.optJSONArray("newAttachments");
                    List<MyFile> fileList = new ArrayList<>();
                    if (jArraycom != null) {
                        for (int j = 0; j < jArraycom.length(); j++) {
                            JSONObject jobjj = jArraycom.getJSONObject(j);
                            MyFile file = new MyFile();
                            file.setFileid(jobjj.optString("id"));
                            // version and length are read as ints and stored as strings, so a
                            // missing value becomes "0".
                            file.setFversion(String.valueOf(jobjj.optInt("version")));
                            file.setFname(jobjj.optString("name"));
                            file.setType(jobjj.optString("type"));
                            file.setFsize(String.valueOf(jobjj.optInt("length")));
                            file.setCreateTime(jobjj.optLong("createdAt"));
                            file.setRemotesrc(jobjj.optString("url"));
                            fileList.add(file);
                        }
                    }
                        comment.setNewAttachments(fileList);
                    commentList.add(comment);

                }
            }

        }
    }

}
