/*
 * Posts a comment or reply to the comments path, carrying the target object, the comment being
 * answered, the text, attachments and mentioned users and groups. Both constructors end in the
 * nine-argument one, and the shorter one passes null for the two mention lists. getPostString
 * turns the stored fields into one JSON object. parseResponse wraps the reply in a response that
 * adds nothing to BasicResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendCommentApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "comments";

    private String mObjectType, mObjectId, mId, mReplyToId, mContent;
    private String[] attachments;
    private ArrayList<MyFile> files;
    private List<String> mAtUser, mAtGroup;

    public SendCommentApi(String mObjectId, String mObjectType, String mId,
                          String mReplyToId, String mContent, String[] attachments, ArrayList<MyFile> files) {
        // Null mention lists mean getPostString writes no atUser or atGroup key at all.
        this(mObjectId, mObjectType, mId, mReplyToId, mContent, attachments, files, null, null);
    }

    public SendCommentApi(String mObjectId, String mObjectType, String mId,
                          String mReplyToId, String mContent, String[] attachments, ArrayList<MyFile> files,
                          List<String> atUser, List<String> atGroup) {
        super(RELATIVE_URL);
        this.mObjectId = mObjectId;
        this.mObjectType = mObjectType;
        this.mId = mId;
        this.mReplyToId = mReplyToId;
        this.mContent = mContent;
        this.attachments = attachments;
        this.files = files;
        this.mAtUser = atUser;
        this.mAtGroup = atGroup;
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        try {
            object.put("objectType", mObjectType);
            object.put("objectId", mObjectId);
            // mId is sent as commentToId and mReplyToId as replyToId; with Android's org.json,
            // putting a null value removes the key, so null ids are simply absent from the body.
            object.put("commentToId", mId);
            object.put("replyToId", mReplyToId);
            object.put("content", mContent);

            JSONArray array = new JSONArray();
            // A null array leaves out the attachments key, while an empty array sends attachments
            // as [].
            if (attachments != null) {
                for (String attach : attachments) {
                    array.put(attach);
                }
                object.put("attachments", array);
            }
            JSONArray fileArray = new JSONArray();
            if (files != null) {
                // Each MyFile becomes one object with its id, name, type, size, time and remote
                // URL; version is always the string 1.
                for (MyFile file : files){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id",file.getFileid());
                    jsonObject.put("version","1");
                    jsonObject.put("name",file.getFname());
                    jsonObject.put("type",file.getType());
                    jsonObject.put("length",file.getFsize());
                    jsonObject.put("createdAt",file.getFtime());
                    jsonObject.put("url",file.getRemotesrc());
                    fileArray.put(jsonObject);
                }
                object.put("newAttachments",fileArray);
            }
            // 加入@
            JSONArray userArray = new JSONArray();
            // The mention lists follow the same rule: null omits the key, empty sends an empty
            // array. A JSONException midway is printed and the partly built object is still
            // returned.
            if (mAtUser != null) {
                for (String id : mAtUser) {
                    userArray.put(id);
                }
                object.put("atUser", userArray);
            }
            JSONArray groupArray = new JSONArray();
            if (mAtGroup != null) {
                for (String id : mAtGroup) {
                    groupArray.put(id);
                }
                object.put("atGroup", groupArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public SendCommentApiResponse parseResponse(JSONObject response) {
        // Null is returned if building the response throws JSONException.
        SendCommentApiResponse resp = null;
        try {
            resp = new SendCommentApiResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class SendCommentApiResponse extends BasicResponse {

        public SendCommentApiResponse(JSONObject response) throws JSONException {
            super(response);
        }
    }

}
