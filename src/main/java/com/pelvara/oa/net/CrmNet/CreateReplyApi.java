/*
 * Sends a POST that creates a follow-up reply, turning the held ReplyModel into a JSON body.
 * getPostString always writes the object id, type and content. It adds the reply target,
 * attachment strings and newly uploaded files only when they are present. parseResponse passes the
 * server's JSON to CreateReplyApi$FollowUpReplyResponse, which pulls out the new reply's id. These
 * overrides give PelvaraServerAPI the relative URL, method, body and parser.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.ReplyModel;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建一个回复
 */
public class CreateReplyApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "followup/replies";

    private ReplyModel replyModel;

    public CreateReplyApi(ReplyModel reply) {
        super(RELATIVE_URL);
        this.replyModel = reply;
    }

    @Override
    protected String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objectId", replyModel.getObjectId());
            jsonObject.put("objectType", replyModel.getObjectType());
            jsonObject.put("content", replyModel.getContent());
            // A replyToId of 0 drops the key entirely, so the body names a target only when a
            // non-zero id is set.
            if (replyModel.getReplyToId() != 0) {
                jsonObject.put("replyToId", replyModel.getReplyToId());
            }
            List<String> attachments = replyModel.getAttachments();
            // A null or empty list leaves out the "attachments" key rather than sending an empty
            // array.
            if (attachments != null && attachments.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String attachment : attachments) {
                    jsonArray.put(attachment);
                }
                jsonObject.put("attachments", jsonArray);
            }

            List<MyFile> newAttachment = replyModel.getNewAttachments();
            if (newAttachment != null && newAttachment.size() > 0) {
                JSONArray fileArr = new JSONArray();
                for (MyFile file: newAttachment) {
                    JSONObject jsonFile = new JSONObject();
                    jsonFile.put("id", file.getFileid());
                    // Every uploaded file is sent with version "1", whatever version the MyFile
                    // holds.
                    jsonFile.put("version", "1");
                    jsonFile.put("name", file.getFname());
                    jsonFile.put("type", file.getType());
                    jsonFile.put("length", file.getFsize());
                    jsonFile.put("createdAt", file.getFtime());
                    jsonFile.put("url", file.getRemotesrc());
                    fileArr.put(jsonFile);
                }
                jsonObject.put("newAttachments", fileArr);
            }
        } catch (JSONException e) {
            // The exception is only printed, so whatever keys were added before the failure are
            // still returned as the body.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected CreateReplyApi$FollowUpReplyResponse parseResponse(JSONObject reponse) {
        // Stays null when the response constructor throws JSONException, so callers must handle a
        // null result.
        CreateReplyApi$FollowUpReplyResponse res = null;
        try {
            res = new CreateReplyApi$FollowUpReplyResponse(this, reponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }
}
