package com.pelvara.oa.dao;

/**
 * Entity mapped to table UNREAD_COMMENT.
 */
public class UnreadComment implements java.io.Serializable {

    private Long id;
    private String remindId;
    private String objectId;
    private String commentId;
    private String unread;
    private String sourceId;
    private String sourceName;
    private String sourceAvatar;
    private String targetId;
    private String targetName;
    private String targetAvatar;
    private String objectType;
    private String title;
    private String content;
    private String createdAt;
    private String postCreatorId;
    private String postShortCut;
    private String postAttachments;
    private String postNewAttachments;
    private String commentContent;
    private String commentAttachments;
    private String commentAtUser;
    private String commentAtGroup;
    private String commentNewAttachments;
    private String commentToContent;
    private String commentToAttachments;
    private String commentToAtUser;
    private String commentToAtGroup;
    private String commentToNewAttachments;
    private String commentToUserId;
    private Long createTime;

    public UnreadComment() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemindId() {
        return remindId;
    }

    public void setRemindId(String remindId) {
        this.remindId = remindId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceAvatar() {
        return sourceAvatar;
    }

    public void setSourceAvatar(String sourceAvatar) {
        this.sourceAvatar = sourceAvatar;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetAvatar() {
        return targetAvatar;
    }

    public void setTargetAvatar(String targetAvatar) {
        this.targetAvatar = targetAvatar;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getPostCreatorId() {
        return postCreatorId;
    }

    public void setPostCreatorId(String postCreatorId) {
        this.postCreatorId = postCreatorId;
    }

    public String getPostShortCut() {
        return postShortCut;
    }

    public void setPostShortCut(String postShortCut) {
        this.postShortCut = postShortCut;
    }

    public String getPostAttachments() {
        return postAttachments;
    }

    public void setPostAttachments(String postAttachments) {
        this.postAttachments = postAttachments;
    }

    public String getPostNewAttachments() {
        return postNewAttachments;
    }

    public void setPostNewAttachments(String postNewAttachments) {
        this.postNewAttachments = postNewAttachments;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentAttachments() {
        return commentAttachments;
    }

    public void setCommentAttachments(String commentAttachments) {
        this.commentAttachments = commentAttachments;
    }

    public String getCommentAtUser() {
        return commentAtUser;
    }

    public void setCommentAtUser(String commentAtUser) {
        this.commentAtUser = commentAtUser;
    }

    public String getCommentAtGroup() {
        return commentAtGroup;
    }

    public void setCommentAtGroup(String commentAtGroup) {
        this.commentAtGroup = commentAtGroup;
    }

    public String getCommentNewAttachments() {
        return commentNewAttachments;
    }

    public void setCommentNewAttachments(String commentNewAttachments) {
        this.commentNewAttachments = commentNewAttachments;
    }

    public String getCommentToContent() {
        return commentToContent;
    }

    public void setCommentToContent(String commentToContent) {
        this.commentToContent = commentToContent;
    }

    public String getCommentToAttachments() {
        return commentToAttachments;
    }

    public void setCommentToAttachments(String commentToAttachments) {
        this.commentToAttachments = commentToAttachments;
    }

    public String getCommentToAtUser() {
        return commentToAtUser;
    }

    public void setCommentToAtUser(String commentToAtUser) {
        this.commentToAtUser = commentToAtUser;
    }

    public String getCommentToAtGroup() {
        return commentToAtGroup;
    }

    public void setCommentToAtGroup(String commentToAtGroup) {
        this.commentToAtGroup = commentToAtGroup;
    }

    public String getCommentToNewAttachments() {
        return commentToNewAttachments;
    }

    public void setCommentToNewAttachments(String commentToNewAttachments) {
        this.commentToNewAttachments = commentToNewAttachments;
    }

    public String getCommentToUserId() {
        return commentToUserId;
    }

    public void setCommentToUserId(String commentToUserId) {
        this.commentToUserId = commentToUserId;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
