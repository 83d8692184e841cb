/*
 * Parses the answer to a comment-detail GET into one CrmCommentModel. The "data" value is read as
 * text and parsed again as a JSON object. Each field is then copied with opt getters, so absent
 * keys become 0 or empty strings instead of failing. Files under "newAttachments" become MyFile
 * objects on the model. When "data" is missing or empty, commentModel stays a fresh, unfilled
 * instance.
 */
package com.pelvara.oa.net.CrmNet;

import android.text.TextUtils;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.CrmModel.CrmCommentModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmCommentDetailApi$GetCommentDetailByObjectId extends BasicResponse {
    final CrmCommentDetailApi api;
    public CrmCommentModel commentModel = new CrmCommentModel();

    public CrmCommentDetailApi$GetCommentDetailByObjectId(CrmCommentDetailApi api, JSONObject response) throws JSONException {
        super(response);
        this.api = api;
        // A null response or one without "data" skips all parsing and keeps the default model.
        if (response != null && response.has("data")) {
            String data = response.getString("data");
            // getString turns a nested object into its JSON text. Re-parsing it here therefore
            // accepts "data" sent either as an object or as an encoded string.
            if (!TextUtils.isEmpty(data)) {
                // Throws JSONException if the text is not a JSON object. The exception leaves the
                // constructor, and CrmCommentDetailApi.parseResponse then returns null.
                JSONObject jsonObject = new JSONObject(data);
                // optLong, optInt and optString give 0 or "" for missing keys, so a partial
                // payload still fills the model.
                commentModel.setId(jsonObject.optLong("id"));
                commentModel.setCustomerId(jsonObject.optLong("customerId"));
                commentModel.setCreateBy(jsonObject.optLong("createBy"));
                commentModel.setContent(jsonObject.optString("content"));
                commentModel.setCreateDate(jsonObject.optLong("createDate"));
                commentModel.setType(jsonObject.optInt("type"));
                commentModel.setOwnerId(jsonObject.optLong("ownerId"));
                commentModel.setSenderName(jsonObject.optString("senderName"));
                commentModel.setAvatarUrl(jsonObject.optString("avatarUrl"));
                commentModel.setAttachment(jsonObject.optString("attachment"));
                commentModel.setSubId(jsonObject.optLong("subId"));
                commentModel.setReplyCount(jsonObject.optInt("replyCount"));
                commentModel.setLikeCount(jsonObject.optInt("likeCount"));
                commentModel.setIsLike(jsonObject.optInt("isLike"));
                commentModel.setCustomerName(jsonObject.optString("customerName"));
                commentModel.setOpportunityName(jsonObject.optString("opportunityName"));

                JSONArray newAttachments = jsonObject.optJSONArray("newAttachments");
                List<MyFile> filelist = new ArrayList<>();
                if (newAttachments != null) {
                    for (int i = 0; i < newAttachments.length(); i++) {
                        // An element that is not an object throws here and aborts the whole parse,
                        // not just that attachment.
                        JSONObject attachmentObject = newAttachments.getJSONObject(i);
                        MyFile myFile = new MyFile();
                        myFile.setFileid(attachmentObject.optString("id"));
                        // Version and length are read as ints and stored as strings: version 2
                        // becomes "2", and a missing one becomes "0".
                        myFile.setFversion(String.valueOf(attachmentObject.optInt("version")));
                        myFile.setFname(attachmentObject.optString("name"));
                        myFile.setType(attachmentObject.optString("type"));
                        myFile.setFsize(String.valueOf(attachmentObject.optInt("length")));
                        myFile.setCreateTime(attachmentObject.optLong("createdAt"));
                        myFile.setRemotesrc(attachmentObject.optString("url"));
                        filelist.add(myFile);
                    }
                }
                // Set even when "newAttachments" is absent, so the model holds an empty list
                // rather than null.
                commentModel.setNewAttachments(filelist);
            }
        }
    }
}
