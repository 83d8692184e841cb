/*
 * Serializable record of one comment: its author as an id plus UserMeta, its time and text,
 * attached files and images, and the groups and users to remind, each kept as a list of ids next
 * to a list of UserMeta. The reminder lists have getters but no setters, so they are filled only
 * by writing the fields directly, as reflection-based deserialization does.
 */
package com.pelvara.app.oa.approval.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.List;

/**
 * 评论的模型
 */

public class CommentHistory implements Serializable {

    /**
     * Both the index and the time are typed as String, so no numeric check happens here.
     */
    private String commentIndex; //评论的下标

    private String commentUser; //评论人的id

    /**
     * Resolved user data for commentUser; nothing in this class keeps the two in step.
     */
    private UserMeta commentUserInfo;

    private String commentTime; //评论时间

    private String inputStr; //评论内容

    private List<CommonFileModel> attachments; //评论的附件

    private List<Long> remindGroup; //群提醒

    private List<UserMeta> remindGroupInfo;

    private List<Long> remindUser; //提醒谁看

    private List<UserMeta> remindUserInfo;

    /**
     * Images are kept in a list separate from attachments, with their own setter.
     */
    private List<CommonFileModel> images;

    public List<CommonFileModel> getAttachments() {
        return attachments;
    }

    public String getCommentIndex() {
        return commentIndex;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getCommentUser() {
        return commentUser;
    }

    public UserMeta getCommentUserInfo() {
        return commentUserInfo;
    }

    public List<CommonFileModel> getImages() {
        return images;
    }

    public String getInputStr() {
        return inputStr;
    }

    public List<Long> getRemindGroup() {
        return remindGroup;
    }

    public List<UserMeta> getRemindGroupInfo() {
        return remindGroupInfo;
    }

    public List<Long> getRemindUser() {
        return remindUser;
    }

    public List<UserMeta> getRemindUserInfo() {
        return remindUserInfo;
    }

    public void setAttachments(List<CommonFileModel> attachments) {
        this.attachments = attachments;
    }

    public void setCommentIndex(String commentIndex) {
        this.commentIndex = commentIndex;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public void setCommentUser(String commentUser) {
        this.commentUser = commentUser;
    }

    public void setCommentUserInfo(UserMeta commentUserInfo) {
        this.commentUserInfo = commentUserInfo;
    }

    public void setImages(List<CommonFileModel> images) {
        this.images = images;
    }

    public void setInputStr(String inputStr) {
        this.inputStr = inputStr;
    }
}
