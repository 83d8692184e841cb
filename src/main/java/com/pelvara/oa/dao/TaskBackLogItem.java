/*
 * Holds one TASK_BACK_LOG_ITEM row as a plain mutable bean. TaskBackLogItemDao creates it with the
 * no-argument constructor and fills it through the setters when reading a cursor, and it reads the
 * getters when binding statements. Only id and createTime are Longs; the other 15 fields are
 * Strings passed through unchanged, because no accessor validates, parses or copies anything. The
 * field order matches TaskBackLogItemDao.Properties ordinals 0 to 16.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table TASK_BACK_LOG_ITEM.
 */
public class TaskBackLogItem implements java.io.Serializable {

    /**
     * Key for the _id column. Leaving it null before an insert lets SQLite assign a row id, which
     * the DAO's updateKeyAfterInsert then writes back here.
     */
    private Long id;
    /**
     * Stored as plain TEXT. The table definition in TaskBackLogItemDao puts no foreign-key
     * constraint on it.
     */
    private String taskBackLogCenterId;
    private String updatedById;
    private String updatedAt;
    private String title;
    private String type;
    /**
     * Kept as text, so SQL ordering on it is lexical rather than by date.
     */
    private String dueDate;
    private String status;
    private String content;
    private String principals;
    private String notice;
    /**
     * Held and stored as text, so SQL comparisons are textual: "10" sorts before "9". Any
     * arithmetic needs parsing first, and parsing fails on null or non-numeric text.
     */
    private String commentCount;
    private String likeCount;
    private String attachments;
    private String comment;
    private String createdBy;
    /**
     * Stored in the INTEGER column CreateTime at ordinal 16. A null leaves the column NULL, and
     * unboxing null throws NullPointerException.
     */
    private Long createTime;

    /**
     * TaskBackLogItemDao.readEntity(Cursor, int) uses this constructor to build an empty instance
     * before it fills the fields. Every field starts as null.
     */
    public TaskBackLogItem() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskBackLogCenterId() {
        return taskBackLogCenterId;
    }

    public void setTaskBackLogCenterId(String taskBackLogCenterId) {
        this.taskBackLogCenterId = taskBackLogCenterId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPrincipals() {
        return principals;
    }

    public void setPrincipals(String principals) {
        this.principals = principals;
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
