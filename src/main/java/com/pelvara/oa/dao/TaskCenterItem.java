/*
 * A plain mutable bean of 19 fields: a Long id, a Long createTime and 17 Strings. It has no logic:
 * each setter stores its argument unchanged and each getter returns it, with no validation,
 * parsing or copying. It implements Serializable, and every field is a String or a Long, both of
 * which are serializable.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table TASK_CENTER_ITEM.
 */
public class TaskCenterItem implements java.io.Serializable {

    /**
     * A nullable Long. Unboxing it into a long while it is null throws NullPointerException.
     */
    private Long id;
    /**
     * Held as a String, like taskCenterContentId below. The bean enforces no link between the two.
     */
    private String taskCenterId;
    private String taskCenterContentId;
    private String updatedById;
    private String updatedAt;
    private String title;
    private String type;
    /**
     * Kept as text, so any ordering or comparison of due dates has to parse the string first.
     */
    private String dueDate;
    private String status;
    /**
     * Stored and returned exactly as set. This field appears only in this bean.
     */
    private String target;
    private String content;
    private String principal;
    private String notice;
    /**
     * The counts are Strings, so arithmetic needs parsing first. Integer.parseInt throws
     * NumberFormatException on null or non-numeric text, for example an empty string.
     */
    private String commentCount;
    private String likeCount;
    private String attachments;
    private String comment;
    private String createdBy;
    /**
     * A boxed Long that may be null. Unboxing null into a long throws NullPointerException.
     */
    private Long createTime;

    /**
     * No-argument constructor. Every field starts as null until a setter runs.
     */
    public TaskCenterItem() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskCenterId() {
        return taskCenterId;
    }

    public void setTaskCenterId(String taskCenterId) {
        this.taskCenterId = taskCenterId;
    }

    public String getTaskCenterContentId() {
        return taskCenterContentId;
    }

    public void setTaskCenterContentId(String taskCenterContentId) {
        this.taskCenterContentId = taskCenterContentId;
    }

    public String getUpdatedById() {
        return updatedById;
    }

    public void setUpdatedById(String updatedById) {
        this.updatedById = updatedById;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
