/*
 * Holds the detail of a posted item as public fields filled from JSON, with nested ElementsObject
 * and Liker records. It also offers helpers that work out who created the item. The creator
 * helpers prefer the embedded createdByIdInfo record and fall back to the raw createdById string,
 * so callers get a value whether or not the expanded user was sent. All three classes are
 * Serializable, so instances can also travel through Java serialization.
 */
package com.pelvara.app.oa.core.model;

import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.report.model.EModel;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonSerializable
public class BasicDetailModel implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -7218022578887232763L;

    public String[] attachments;
    public ArrayList<UserMeta> atUserInfo;
    public String id;
    public String title;
    public String type;
    public String content;
    public String createdById;
    public Long[] scope;
    public List<EModel> returnFormatedContent;
    public String tags;
    public List<LabelModel> tagList;
    public String createdAt;
    public UserMeta createdByIdInfo;
    public ArrayList<UserMeta> scopeInfo;
    public String templateId;
    public ArrayList<String> readReceipt;
    public ArrayList<UserMeta> readReceiptInfo;
    public ArrayList<String> unreadReceipt;
    public ArrayList<UserMeta> unreadReceiptInfo;
    public ArrayList<Long> atUser;
    public ArrayList<Long> atGroup;
    public String commentCount;
    public String likeCount;
    public ArrayList<Liker> likeList;
    public Long[] atScope;

    public ArrayList<UserMeta> atGroupInfo;
    public Long[] userScope;
    public ArrayList<UserMeta> atScopeInfo;

    /**
     * This is a primitive, so it reads as 0 when the key is absent or null, and the adapter always
     * writes it.
     */
    public int autoOpen;

    public List<CommonFileModel> newAttachments;
    public Long[] reportToIds;
    public ArrayList<UserMeta> reportToIdsInfo;

    public ElementsObject elementsObject;//投票等扩展文档信息
    public RelateModel relate;


    public String getCreatedByAvatar() {
        // Returns an empty string rather than null when no creator record is present. With a
        // record, its avatar is returned as is, which may itself be null.
        return createdByIdInfo != null ? createdByIdInfo.avatar : "";
    }

    public String getCreatedById() {
        // Example: with createdByIdInfo.id "7" and createdById "9" this returns "7". With no info
        // record it returns "9", or null if that is null too.
        return createdByIdInfo != null ? createdByIdInfo.id : createdById;
    }

    public String getCreatedByName() {
        return getCreatedByName("");
    }

    /**
     * Example: with no info record and createdById "12", this looks up that contact and returns
     * its full name if the contact is valid, otherwise defName. An info record wins even when its
     * fullname is null.
     */
    public String getCreatedByName(String defName) {
        if (createdByIdInfo != null) {
            return createdByIdInfo.fullname;
        } else if(!TextUtils.isEmpty(createdById)){
            Contact contact = Contact.fromId(createdById);
            return Contact.isValidContact(contact) ? contact.getFullName() : defName;
        } else {
            return defName;
        }
    }

    @JsonSerializable
    public static class ElementsObject implements Serializable {
        private static final long serialVersionUID = -2927812851876644656L;

        public ArrayList<VoteModel> voteList;

        public ElementsObject() {
            // Starting with an empty list lets addVote, addVotes and removeVote run on a newly
            // built object without a null check.
            this.voteList = new ArrayList<VoteModel>();
        }

        public void addVote(VoteModel voteModel) {
            voteList.add(voteModel);
        }

        public void addVotes(List<VoteModel> voteModels) {
            voteList.addAll(voteModels);
        }

        public List<VoteModel> getVotes() {
            // Returns the live list, so changes made through it show up in voteList.
            return voteList;
        }

        public void removeVote(VoteModel voteModel) {
            // ArrayList.remove drops only the first element equal to the argument and does nothing
            // if none matches.
            voteList.remove(voteModel);
        }

    }

    /**
     * 点赞人model
     */
    @JsonSerializable
    public static class Liker implements Serializable {
        private static final long serialVersionUID = 4257846793176629094L;

        public String id;
        public String createdById;
        public String createdAt;
        public UserMeta createdByIdInfo;
    }


}
