/*
 * Holds one row of the ANNOUNCEMENT_CENTER_ITEM table as a plain mutable bean.
 * AnnouncementCenterItemDao builds it with the no-argument constructor and fills it through the
 * setters when reading a cursor. The DAO reads it back through the getters when binding insert or
 * update statements. Every field is a nullable wrapper or String, so a null field is written as
 * SQL NULL and a NULL column comes back as null. Being Serializable, the whole object can be
 * written with Java serialization.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table ANNOUNCEMENT_CENTER_ITEM.
 */
public class AnnouncementCenterItem implements java.io.Serializable {

    /**
     * Row key mapped to the _id column. It stays null until the entity is inserted, and then the
     * DAO sets it to the row id SQLite assigned.
     */
    private Long id;
    private String announcementCenterId;
    private String announcementCenterContentId;
    private String createdById;
    private String title;
    private String notice;
    private String createdBy;
    private String createdAt;
    private String content;
    private String type;
    private String attachments;
    /**
     * Like and comment counts are kept as text here and in the table, so nothing in this mapping
     * parses them into numbers.
     */
    private String likeCount;
    private String commentCount;
    /**
     * Mapped to the column named CreateTime and stored as INTEGER, unlike createdAt, which is held
     * as text.
     */
    private Long createTime;

    public AnnouncementCenterItem() {
    }

    public Long getId() {
        return id;
    }

    /**
     * The DAO calls this after an insert with the new row id. Setting it by hand on a new entity
     * makes the insert use that value as the _id key.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getAnnouncementCenterId() {
        return announcementCenterId;
    }

    public void setAnnouncementCenterId(String announcementCenterId) {
        this.announcementCenterId = announcementCenterId;
    }

    public String getAnnouncementCenterContentId() {
        return announcementCenterContentId;
    }

    public void setAnnouncementCenterContentId(String announcementCenterContentId) {
        this.announcementCenterContentId = announcementCenterContentId;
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

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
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

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
