/*
 * Mutable bean for one row of APPROVE_CENTER_ITEM. ApproveCenterItemDao fills it in readEntity
 * through the empty constructor and the setters, and reads it through the getters when binding
 * insert or update parameters. id and createTime are Long; every other field is a String,
 * including the two count fields, so those values travel through the database as text. A null
 * field stands for a NULL column.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table APPROVE_CENTER_ITEM.
 */
public class ApproveCenterItem implements java.io.Serializable {

    /**
     * Primary key, kept in the '_id' column. It stays null until an insert, after which the DAO
     * writes the row id back here.
     */
    private Long id;
    private String approveCenterId;
    /**
     * The spelling approveCenterContntId is repeated in the accessor names and in the DAO's
     * Property and column name. A rename must change all of them together, or the mapping in
     * ApproveCenterItemDao no longer matches.
     */
    private String approveCenterContntId;
    private String createdById;
    private String title;
    private String createdBy;
    private String createdAt;
    private String content;
    private String type;
    /**
     * Held as text, so code that adds or compares counts must parse it first. A null here means
     * the column was NULL, not zero.
     */
    private String commentCount;
    /**
     * Also a String, with the same parsing needs as commentCount.
     */
    private String likeCount;
    private String notice;
    /**
     * Lower-case objecttype is used in the accessors, the Property and the column, so refer to it
     * with exactly this spelling.
     */
    private String objecttype;
    private String comment;
    private String status;
    private String meta;
    /**
     * Maps to the INTEGER column 'CreateTime' with a capital C. Use
     * ApproveCenterItemDao.Properties.CreateTime to refer to it in queries.
     */
    private Long createTime;

    /**
     * readEntity(Cursor, int) needs this constructor: it creates an empty instance and then sets
     * all 17 fields.
     */
    public ApproveCenterItem() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getApproveCenterId() {
        return approveCenterId;
    }

    public void setApproveCenterId(String approveCenterId) {
        this.approveCenterId = approveCenterId;
    }

    public String getApproveCenterContntId() {
        return approveCenterContntId;
    }

    public void setApproveCenterContntId(String approveCenterContntId) {
        this.approveCenterContntId = approveCenterContntId;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getObjecttype() {
        return objecttype;
    }

    public void setObjecttype(String objecttype) {
        this.objecttype = objecttype;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
