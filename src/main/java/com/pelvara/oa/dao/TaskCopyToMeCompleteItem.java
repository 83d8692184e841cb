/*
 * Holds one row of the TASK_COPY_TO_ME_COMPLETE_ITEM table as a plain Serializable bean.
 * TaskCopyToMeCompleteItemDao fills it from a cursor and reads it back when it binds insert or
 * update statements. Only id and createTime are Long. Every other value, including dates, counts
 * and id lists, is kept as text exactly as stored, so any parsing is left to callers. No field has
 * a default or a check, so each one is null until a setter or a DAO read assigns it.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table TASK_COPY_TO_ME_COMPLETE_ITEM.
 */
public class TaskCopyToMeCompleteItem implements java.io.Serializable {

    /**
     * Primary key, stored in column _id. It stays null for a new item until an insert writes the
     * SQLite row id back through setId.
     */
    private Long id;
    private String taskId;
    /**
     * Held as text rather than as a date type, so ordering or comparing two due dates follows
     * string order, not time order.
     */
    private String dueDate;
    private String type;
    private String scope;
    private String notice;
    private String status;
    private String updatedById;
    private String createdAt;
    private String attachments;
    /**
     * The count is a String, so "10" sorts before "9"; parse it before doing arithmetic or numeric
     * ordering.
     */
    private String commentCount;
    private String likeCount;
    private String principal;
    /**
     * All ids are kept in one string; nothing here fixes a separator or format for them.
     */
    private String principalIds;
    private String comment;
    private String createdBy;
    private String updatedAt;
    private String content;
    private String title;
    private String newAttachments;
    private String completedAt;
    private String object;
    /**
     * Stored in column CreateTime, the only capitalized column name; SQLite matches column names
     * case-insensitively, so queries still find it.
     */
    private Long createTime;

    /**
     * The no-argument constructor lets the DAO's readEntity create an empty instance and then set
     * each field from the cursor.
     */
    public TaskCopyToMeCompleteItem() {
    }

    public Long getId() {
        return id;
    }

    /**
     * The DAO calls this after an insert with the new row id; setting a value before the insert
     * makes that value the row's key.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdatedById() {
        return updatedById;
    }

    public void setUpdatedById(String updatedById) {
        this.updatedById = updatedById;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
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

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getPrincipalIds() {
        return principalIds;
    }

    public void setPrincipalIds(String principalIds) {
        this.principalIds = principalIds;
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

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNewAttachments() {
        return newAttachments;
    }

    public void setNewAttachments(String newAttachments) {
        this.newAttachments = newAttachments;
    }

    public String getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(String completedAt) {
        this.completedAt = completedAt;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
