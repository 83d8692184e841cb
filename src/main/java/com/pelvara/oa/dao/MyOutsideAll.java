/*
 * Holds one row of MY_OUTSIDE_ALL as plain nullable fields: a Long key, fourteen String columns
 * and a Long createTime. MyOutsideAllDao writes it by reading each getter and reads it back by
 * calling each setter, so any field can be null when its column is NULL.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table MY_OUTSIDE_ALL.
 */
public class MyOutsideAll implements java.io.Serializable {

    /**
     * Null before an insert so SQLite assigns the row id, which
     * MyOutsideAllDao.updateKeyAfterInsert then puts here; a preset value becomes the explicit
     * key.
     */
    private Long id;
    private String outsideId;
    private String attachments;
    /**
     * Counts are held as strings and stored in TEXT columns, so queries compare them as text,
     * where "10" sorts before "9".
     */
    private String commentCount;
    private String content;
    private String customer;
    private String createdAt;
    private String createdBy;
    private String createdById;
    private String likeCount;
    private String place;
    private String mapServiceVendor;
    private String coordinate;
    private String poi;
    private String reportToIds;
    /**
     * The only field besides id that is kept as a number; it goes to the INTEGER column
     * CreateTime.
     */
    private Long createTime;

    /**
     * MyOutsideAllDao.readEntity relies on this no-argument constructor to create an empty object
     * before setting its fields.
     */
    public MyOutsideAll() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOutsideId() {
        return outsideId;
    }

    public void setOutsideId(String outsideId) {
        this.outsideId = outsideId;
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

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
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

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getMapServiceVendor() {
        return mapServiceVendor;
    }

    public void setMapServiceVendor(String mapServiceVendor) {
        this.mapServiceVendor = mapServiceVendor;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getReportToIds() {
        return reportToIds;
    }

    public void setReportToIds(String reportToIds) {
        this.reportToIds = reportToIds;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
