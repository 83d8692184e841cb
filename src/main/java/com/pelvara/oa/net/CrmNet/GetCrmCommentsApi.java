/*
 * Fetches the replies attached to a CRM object with a GET on followup/replies and turns the
 * response into ReplyModel objects. The constructor stores the object id and type,
 * getRequestParams adds them as query parameters, and parseResponse passes the JSON to the inner
 * response class, whose constructor does all the parsing. If parsing throws a JSONException, the
 * exception is printed and parseResponse returns null instead of a response, so callers must
 * handle a null result.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.ReplyModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCrmCommentsApi extends PelvaraServerAPI{
    private static final String RELATIVE_URL = "followup/replies";

    private String mObjectId;
    private String mObjectType;

    public GetCrmCommentsApi(String objectId, String objectType) {
        super(RELATIVE_URL);
        mObjectId = objectId;
        mObjectType = objectType;
    }


    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    public RequestParams getRequestParams() {
        // Starts from the base class parameters so the two object keys are added on top of them;
        // both values are sent as strings, exactly as given to the constructor.
        RequestParams params = super.getRequestParams();
        params.put("objectType", mObjectType);
        params.put("objectId", mObjectId);
        return  params;
    }


    @Override
    public GetCrmCommentApiResponse parseResponse(JSONObject response) {
        GetCrmCommentApiResponse commentsRespons = null;
        try {
            commentsRespons = new GetCrmCommentApiResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentsRespons;
    }

    public class GetCrmCommentApiResponse extends BasicResponse{
        public List<ReplyModel> commentList = new ArrayList<>();

        /**
         * Fills commentList in the order of the data array; a null response or one without a data
         * key leaves the list empty. Missing numeric fields read as 0 and missing strings as
         * empty.
         */
        public GetCrmCommentApiResponse(JSONObject response) throws JSONException {
            super(response);
            if (response != null && response.has("data")){
                JSONArray result = response.getJSONArray("data");

                for (int i=0; i < result.length(); i++){
                    JSONObject obj = result.getJSONObject(i);
                    ReplyModel replyModel = new ReplyModel();

                    replyModel.setId(obj.optLong("id"));
                    replyModel.setObjectId(obj.optLong("objectId"));
                    // An absent objectType falls back to 407 rather than 0.
                    replyModel.setObjectType(obj.optInt("objectType", 407));
                    replyModel.setContent(obj.optString("content"));
                    replyModel.setCreatedById(obj.optLong("createdById"));
                    replyModel.setCreatedAt(obj.optLong("createdAt"));
                    replyModel.setAvatar(obj.optString("avatar"));
                    replyModel.setReplyToId(obj.optLong("replyToId"));

                    if (obj.has("attachments")){
                        // These attachments are untyped: Gson fills a raw ArrayList, so JSON
                        // objects arrive as maps and JSON numbers as Double.
                        ArrayList attachments = mGson.fromJson(obj.getJSONArray("attachments").toString(), ArrayList.class);
                        replyModel.setAttachments(attachments);
                    }


                    if(obj.has("newAttachments")){
                        List<MyFile> newAttachments = new ArrayList<>();
                        JSONArray newAttachmentsArray = obj.getJSONArray("newAttachments");

                        for(int k=0; k< newAttachmentsArray.length(); k++){
                            JSONObject newAttachment = newAttachmentsArray.getJSONObject(k);
                            MyFile attachment = new MyFile();

                            // Each newAttachments entry becomes a MyFile with its numeric fields
                            // kept as strings; for example {"id":"f1","length":2048} gives file id
                            // "f1", version "1" from the fallback, and size "2048".
                            attachment.setFileid(newAttachment.optString("id"));
                            attachment.setFversion(String.valueOf(newAttachment.optInt("version", 1)));
                            attachment.setFname(newAttachment.optString("name"));
                            attachment.setType(newAttachment.optString("type"));
                            attachment.setFsize(String.valueOf(newAttachment.optInt("length")));
                            attachment.setCreateTime(newAttachment.optLong("createdAt"));
                            attachment.setRemotesrc(newAttachment.optString("url"));

                            newAttachments.add(attachment);
                        }
                        replyModel.setNewAttachments(newAttachments);
                    }

                    commentList.add(replyModel);
                }
            }
        }
    }
}
