/*
 * Holds one row of the MY_CREATED table in sixteen nullable fields, with plain getters and setters
 * and no checks. The field layout matches MyCopyOfReceived field for field. MyCreatedDao fills an
 * instance from a cursor through the no-argument constructor and setters, and reads it back
 * through the getters when binding a statement.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table MY_CREATED.
 */
public class MyCreated implements java.io.Serializable {

    /**
     * Backs the _id primary key. It is null until an insert, when MyCreatedDao's
     * updateKeyAfterInsert writes the SQLite row id into it.
     */
    private Long id;
    private String reportId;
    private String reportTo;
    private String reportToIds;
    private String title;
    private String type;
    private String scope;
    private String attachments;
    private String newAttachments;
    /**
     * Counts are kept as strings, here and in likeCount, and stored in TEXT columns, so any
     * arithmetic needs the caller to parse them.
     */
    private String commentCount;
    private String likeCount;
    private String createdBy;
    private String createdAt;
    private String createdById;
    private String content;
    /**
     * A Long stored in the INTEGER column CreateTime, unlike createdAt, which is free text.
     * Nothing here keeps the two consistent.
     */
    private Long createTime;

    /**
     * MyCreatedDao's readEntity calls this and then sets each field, so loading rows depends on
     * it.
     */
    public MyCreated() {
    }

    public Long getId() {
        return id;
    }

    /**
     * Accepts any value, including null. The DAO also calls it after an insert, passing the row
     * id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportTo() {
        return reportTo;
    }

    public void setReportTo(String reportTo) {
        this.reportTo = reportTo;
    }

    public String getReportToIds() {
        return reportToIds;
    }

    public void setReportToIds(String reportToIds) {
        this.reportToIds = reportToIds;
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

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getNewAttachments() {
        return newAttachments;
    }

    public void setNewAttachments(String newAttachments) {
        this.newAttachments = newAttachments;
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

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
