/*
 * Holds one row of table MY_POST_CREATED as plain fields. MyPostCreatedDao fills it through the
 * setters when reading and reads it through the getters when binding. Each field is a String or
 * boxed Long, so null stands for a NULL column, and the class can be written with Java
 * serialization.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table MY_POST_CREATED.
 */
public class MyPostCreated implements java.io.Serializable {

    /**
     * Null until the row is inserted. MyPostCreatedDao.updateKeyAfterInsert then sets it to the
     * SQLite row id, which getKey uses as the key.
     */
    private Long id;
    private String postCenterId;
    private String attachments;
    /**
     * Kept as a String and stored in a TEXT column, like likeCount, so it is not numeric in the
     * table.
     */
    private String commentCount;
    private String content;
    private String notice;
    private String type;
    private String createdAt;
    private String createdBy;
    private String createdById;
    private String likeCount;
    /**
     * Stored in the INTEGER column CreateTime, apart from the String createdAt.
     */
    private Long createTime;

    /**
     * MyPostCreatedDao.readEntity calls this constructor before setting each field from the
     * cursor.
     */
    public MyPostCreated() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPostCenterId() {
        return postCenterId;
    }

    public void setPostCenterId(String postCenterId) {
        this.postCenterId = postCenterId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
