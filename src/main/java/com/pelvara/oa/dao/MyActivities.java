/*
 * Serializable holder for one MY_ACTIVITIES row, filled and read by MyActivitiesDao. It has a
 * public no-argument constructor and a getter and setter per field, with no checks, so any field
 * may be null. All values are strings except id and createTime.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table MY_ACTIVITIES.
 */
public class MyActivities implements java.io.Serializable {

    /**
     * Null until the row is inserted; MyActivitiesDao then sets it to the new row id, and later
     * updates locate the row by it.
     */
    private Long id;
    private String activityId;
    private String userId;
    private String content;
    private String pictures;
    /**
     * Text, unlike createTime; no format is checked.
     */
    private String sharedTime;
    private String name;
    private String comments;
    /**
     * commentsCount and praiseCount are kept as strings, so callers have to parse them before
     * doing arithmetic; a non-numeric value is not rejected here.
     */
    private String commentsCount;
    private String praiseCount;
    private String attachment;
    private String activityType;
    private String contentType;
    /**
     * Boxed Long so a missing value stays null; it is stored in the INTEGER column CreateTime.
     */
    private Long createTime;

    public MyActivities() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public String getSharedTime() {
        return sharedTime;
    }

    public void setSharedTime(String sharedTime) {
        this.sharedTime = sharedTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(String commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
