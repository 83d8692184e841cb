/*
 * Mutable serializable record for one user: a Long id plus twenty-five String fields, each behind
 * a plain getter and setter with no validation, trimming or defaults. UserDao copies these values
 * to and from the USER table one column per field, reading through the getters and writing through
 * the setters. A field added here is therefore not stored or loaded until UserDao's Properties,
 * createTable, bindValues and readEntity are all extended in the same position.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table USER.
 */
public class User implements java.io.Serializable {

    /**
     * UserDao maps this to the _id primary-key column and writes the inserted row id back into it,
     * so null here means the object has not been stored yet.
     */
    private Long id;
    private String key;
    private String userId;
    private String avatar;
    /**
     * Held and persisted as an ordinary String; UserDao writes it unchanged to its own TEXT
     * column.
     */
    private String password;
    private String fullname;
    private String name;
    private String sex;
    private String mobile;
    private String department;
    private String email;
    private String phone;
    private String jobTitle;
    private String status;
    /**
     * Dates are plain Strings; no format is parsed or checked here, and the table stores them as
     * TEXT.
     */
    private String entryDate;
    private String birthday;
    private String qq;
    private String role;
    private String roles;
    private String root;
    private String departmentId;
    private String organization;
    /**
     * Kept as a String rather than a number, and stored as TEXT, so any counting has to convert it
     * first.
     */
    private String activedCount;
    private String object;
    /**
     * A single String; any splitting into separate ids happens outside this class.
     */
    private String allDepartmentIds;
    /**
     * The underscore name carries through to getContact_type/setContact_type and to UserDao's
     * Contact_type property and column name.
     */
    private String contact_type;

    /**
     * Leaves every field null; UserDao.readEntity uses this constructor and then sets each field
     * from a cursor, turning NULL columns back into null fields.
     */
    public User() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getActivedCount() {
        return activedCount;
    }

    public void setActivedCount(String activedCount) {
        this.activedCount = activedCount;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getAllDepartmentIds() {
        return allDepartmentIds;
    }

    public void setAllDepartmentIds(String allDepartmentIds) {
        this.allDepartmentIds = allDepartmentIds;
    }

    public String getContact_type() {
        return contact_type;
    }

    public void setContact_type(String contact_type) {
        this.contact_type = contact_type;
    }
}
