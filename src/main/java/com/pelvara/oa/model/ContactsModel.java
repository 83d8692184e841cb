/*
 * Holds one contact-list entry: private String fields plus int type and status, each behind a
 * getter and setter. Identity rests only on type and contactId: equals compares those two and
 * hashCode combines the same two, so entries can serve as HashSet or HashMap keys even when their
 * other fields differ. The static copy method builds a new instance with every field duplicated.
 */
package com.pelvara.oa.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One entry of the contact pickers and lists: a person, a department or a group (type), with
 * the fields the lists show. Two entries are equal when they have the same type and contact id.
 */
public class ContactsModel implements Serializable {

    /**
     * Together with type, the only field that decides equality and hash; no other field plays any
     * part.
     */
    private String contactId;
    private String fullname;
    private String avatar;
    private String key;
    /**
     * Compared with == in equals and weighted by 31 in hashCode, so the same contactId under two
     * different types gives two distinct entries.
     */
    private int type;
    private int status;
    private String name;
    private String sex;
    private String mobile;
    private String phone;
    private String email;
    private String qq;
    private String jobTitle;
    private String department;
    private String departmentId;
    private String birthday;
    private String entryDate;
    private String role;
    private String roles;
    private String root;
    private String managerId;
    private String parentId;
    private String tenantId;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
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

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactsModel)) {
            return false;
        }
        ContactsModel other = (ContactsModel) o;
        // TextUtils.equals treats two null ids as equal, so two entries of the same type that both
        // lack a contactId compare equal. Two entries with the same id but different types do not.
        return type == other.type && TextUtils.equals(contactId, other.contactId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so equal entries always hash alike. Example: type 2 with a null
        // contactId gives 31 * 2 + 0 = 62; with a non-null id, that id's hash is added to 62.
        return 31 * type + (contactId != null ? contactId.hashCode() : 0);
    }

    /** A field-by-field copy (lists shared), or null for null. */
    public static ContactsModel copy(ContactsModel source) {
        // A null source returns null rather than throwing, so an optional entry can be passed
        // straight through.
        if (source == null) {
            return null;
        }
        // All 23 fields are assigned one by one below, and a field added to the class but not here
        // would keep its default in the copy. Every field is a String or an int, and Strings are
        // immutable, so the copy shares nothing that can change under it.
        ContactsModel copy = new ContactsModel();
        copy.contactId = source.contactId;
        copy.fullname = source.fullname;
        copy.avatar = source.avatar;
        copy.key = source.key;
        copy.type = source.type;
        copy.status = source.status;
        copy.name = source.name;
        copy.sex = source.sex;
        copy.mobile = source.mobile;
        copy.phone = source.phone;
        copy.email = source.email;
        copy.qq = source.qq;
        copy.jobTitle = source.jobTitle;
        copy.department = source.department;
        copy.departmentId = source.departmentId;
        copy.birthday = source.birthday;
        copy.entryDate = source.entryDate;
        copy.role = source.role;
        copy.roles = source.roles;
        copy.root = source.root;
        copy.managerId = source.managerId;
        copy.parentId = source.parentId;
        copy.tenantId = source.tenantId;
        // The copy equals its source because type and contactId were copied. It stays equal after
        // any setter other than setType or setContactId.
        return copy;
    }
}
