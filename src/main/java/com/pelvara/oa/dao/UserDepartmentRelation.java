/*
 * Serializable record of one user-to-department link: a row id plus user and department
 * identifiers held as strings, with a no-argument constructor and a getter and setter for each
 * field.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table USER_DEPARTMENT_RELATION.
 */
public class UserDepartmentRelation implements java.io.Serializable {

    private Long id;
    private String userId;
    private String departmentId;

    public UserDepartmentRelation() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }
}
