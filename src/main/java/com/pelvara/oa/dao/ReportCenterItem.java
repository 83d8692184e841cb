/*
 * Holds one row of the REPORT_CENTER_ITEM table as a plain mutable object. ReportCenterItemDao
 * fills it from a cursor in readEntity and reads it back in bindValues when writing. Every field
 * is a Long or a String, so an unset field is stored as SQL NULL, and a NULL column comes back as
 * null. Because the class implements java.io.Serializable and every field type is serializable,
 * instances can go through Java serialization as they are.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table REPORT_CENTER_ITEM.
 */
public class ReportCenterItem implements java.io.Serializable {

    /**
     * Primary key for column _id. It stays null until the row is inserted, then
     * ReportCenterItemDao.updateKeyAfterInsert writes the new row id here.
     */
    private Long id;
    /**
     * Text identifiers, not numbers: the DAO binds them with bindString and reads them with
     * getString.
     */
    private String reportCenterId;
    private String reportCenterContentId;
    private String attachments;
    /**
     * Counts are held as text, here and in likeCount. Comparing or sorting them in SQL is a string
     * comparison, so "10" sorts before "9".
     */
    private String commentCount;
    private String content;
    /**
     * createdAt is text, while createTime below is a Long kept in an INTEGER column.
     */
    private String createdAt;
    private String createdBy;
    private String createdById;
    private String likeCount;
    private String notice;
    private String title;
    private String type;
    /**
     * The only Long besides id. ReportCenterItemDao maps it to the column CreateTime, with a
     * capital C, through Properties.CreateTime.
     */
    private Long createTime;

    public ReportCenterItem() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReportCenterId() {
        return reportCenterId;
    }

    public void setReportCenterId(String reportCenterId) {
        this.reportCenterId = reportCenterId;
    }

    public String getReportCenterContentId() {
        return reportCenterContentId;
    }

    public void setReportCenterContentId(String reportCenterContentId) {
        this.reportCenterContentId = reportCenterContentId;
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

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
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

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
