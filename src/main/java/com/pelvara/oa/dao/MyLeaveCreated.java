/*
 * Holds one row of the MY_LEAVE_CREATED table as mutable fields: a Long key, ten String columns
 * and a Long createTime. Every field is nullable, so MyLeaveCreatedDao can leave a column NULL or
 * read NULL back as null. The DAO fills the object only through its setters and reads it only
 * through its getters.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table MY_LEAVE_CREATED.
 */
public class MyLeaveCreated implements java.io.Serializable {

    /**
     * A null id before an insert lets SQLite choose the row id, which
     * MyLeaveCreatedDao.updateKeyAfterInsert then stores here through setId; a non-null value is
     * inserted as the explicit key.
     */
    private Long id;
    private String reviewId;
    private String reviews;
    private String objecttype;
    private String type;
    private String notified;
    private String createdBy;
    private String createdAt;
    private String title;
    private String createdById;
    private String status;
    /**
     * Kept as a Long and stored in the INTEGER column CreateTime, unlike createdAt, which is kept
     * as text.
     */
    private Long createTime;

    /**
     * MyLeaveCreatedDao.readEntity needs this no-argument constructor to build an empty object
     * before filling it from a cursor.
     */
    public MyLeaveCreated() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String getReviews() {
        return reviews;
    }

    public void setReviews(String reviews) {
        this.reviews = reviews;
    }

    public String getObjecttype() {
        return objecttype;
    }

    public void setObjecttype(String objecttype) {
        this.objecttype = objecttype;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNotified() {
        return notified;
    }

    public void setNotified(String notified) {
        this.notified = notified;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
