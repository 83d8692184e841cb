/*
 * Serializable entity for one ACTIVITIES_DETAIL row: a nullable Long row id and four text fields,
 * each nullable on its own. ActivitiesDetailDao reads and writes them by column position.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table ACTIVITIES_DETAIL.
 */
public class ActivitiesDetail implements java.io.Serializable {

    /**
     * Null before insert. ActivitiesDetailDao.updateKeyAfterInsert then sets it from the new row
     * id.
     */
    private Long id;
    private String detail_id;
    private String detail_type;
    private String detail;
    private String comments;

    public ActivitiesDetail() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDetail_id() {
        return detail_id;
    }

    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }

    public String getDetail_type() {
        return detail_type;
    }

    public void setDetail_type(String detail_type) {
        this.detail_type = detail_type;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
