/*
 * Holds a user contact's profile fields on top of Contact, loads them from JSON and writes them
 * back under the same keys. Status and role checks compare stored string codes. Static factories
 * look users up through ContactManager by numeric id, parsing string ids with IdParser. Every
 * string setter except setIntroduction ignores null and empty input, so those fields cannot be
 * cleared through setters. The role list is copied in clone and setRoles, so two instances never
 * share it.
 */
package com.pelvara.app.oa.contact;

import com.pelvara.app.oa.account.model.Account;
import com.pelvara.lib.sdk.utils.IdParser;
import com.pelvara.lib.sdk.utils.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserObj extends Contact {

    private static final long serialVersionUID = -6157471273194682039L;

    /*
     * 性别
     */
    protected String sex;

    /*
     * 生日
     */
    protected String birthday;

    protected String sn;

    /*
     * 入职时间
     */
    protected String joinAt;
    /*
     * 角色
     */
    protected ArrayList<String> roles;
    /*
     * 邮箱
     */
    protected String email;
    /*
     * 头衔(职位)
     */
    protected String jobTitle;

    /**
     * Read from and written to the JSON key "qq".
     */
    protected String qqId;
    /**
     * the root label: "true","false"
     */
    protected String root;

    public UserObj() {
        super();
    }

    @Override
    public Object clone() {
        // The null check covers a null result from Contact.clone. roles is then given a new list
        // so changes to the clone's roles leave the original untouched; addAll needs the original
        // roles to be non-null.
        UserObj newUser = (UserObj) super.clone();
        if (newUser != null) {
            newUser.roles = new ArrayList<String>();
            newUser.roles.addAll(roles);
        }
        return newUser;
    }

    /*
     * 签名
     */
    protected String introduction;
    /*
     * 状态
     */
    protected String status;
    /*
     * 电话
     */
    protected String phone;
    /*
     * 上级id
     */
    protected String managerId;


    public static boolean isValidUser(Contact obj) {
        // Id 0 marks an invalid user; fromUserId(String) maps a null id to 0.
        return obj != null && obj instanceof UserObj && obj.id != 0;
    }

    public static UserObj currentUser() {
        return ContactManager.getInstance().getUser(ContactManager.getCurrentUserId());
    }

    public static UserObj fromUserId(long userId) {
        return ContactManager.getInstance().getUser(userId);
    }

    public static UserObj fromUserId(String userId) {
        if (userId == null) {
            // A null id becomes "0", so the lookup uses id 0 rather than failing in parseLong.
            userId = "0";
        }
        return fromUserId(IdParser.parseLong(userId));
    }

    public static UserObj myUserObj() {
        return fromUserId(ContactManager.getCurrentUserId());
    }

    /**
     * Restore contactinfo from json object.
     *
     * @param jsonObject
     */
    @Override
    public void initWithData(JSONObject jsonObject) {
        // Contact's fields are loaded first, then the user fields. The keys here match
        // toJSONObject, so the two methods round-trip.
        super.initWithData(jsonObject);
        this.jobTitle = JsonHelper.getString(jsonObject, "jobTitle");
        this.email = JsonHelper.getString(jsonObject, "email");
        this.phone = JsonHelper.getString(jsonObject, "phone");
        this.status = JsonHelper.getString(jsonObject, "status");
        this.introduction = JsonHelper.getString(jsonObject, "introduction");
        this.sex = JsonHelper.getString(jsonObject, "sex");
        this.root = JsonHelper.getString(jsonObject, "root");
        this.managerId = JsonHelper.getString(jsonObject, "managerId");
        this.qqId = JsonHelper.getString(jsonObject, "qq");
        this.birthday = JsonHelper.getString(jsonObject, "birthday");
        this.joinAt = JsonHelper.getString(jsonObject, "joinedAt");

        JSONArray jsonArray = JsonHelper.getJSONArray(jsonObject, "roles");
        this.roles = new ArrayList<String>();
        // Each role is read by its index passed as a string. The loop calls length() on the array
        // returned for "roles".
        for (int i = 0; i < jsonArray.length(); i++) {
            this.roles.add(JsonHelper.getStringAt(jsonArray, "" + i));
        }
        this.sn = JsonHelper.getString(jsonObject, "sn");
    }

    @Override
    public JSONObject toJSONObject() {
        // Extends the parent's object with the same keys initWithData reads, including "qq" for
        // qqId and "joinedAt" for joinAt.
        JSONObject j = super.toJSONObject();
        JsonHelper.put(j, "jobTitle", this.jobTitle);
        JsonHelper.put(j, "email", this.email);
        JsonHelper.put(j, "phone", this.phone);
        JsonHelper.put(j, "status", this.status);
        JsonHelper.put(j, "introduction", this.introduction);
        JsonHelper.put(j, "sex", this.sex);
        JsonHelper.put(j, "root", this.root);
        JsonHelper.put(j, "managerId", this.managerId);
        JsonHelper.put(j, "qq", this.qqId);
        JsonHelper.put(j, "birthday", this.birthday);
        JsonHelper.put(j, "joinedAt", this.joinAt);
        JsonHelper.put(j, "roles", new JSONArray(this.roles));
        JsonHelper.put(j, "sn", this.sn);
        return j;
    }

    public boolean isCurrentUser() {
        // Compares against the id held by Account, while currentUser and myUserObj use
        // ContactManager.getCurrentUserId.
        return this.getId() == IdParser.parseLong(Account.getInstance().getUserId());
    }

    public boolean isBlocked() {
        // The status checks call equals on status, so they need status to be non-null.
        return this.status.equals("2");
    }

    public boolean isDeleted() {
        return this.status.equals("3") || this.status.equals("5");
    }

    public boolean isUnActivated() {
        return this.status.equals("0");
    }

    public boolean isActivated() {
        return status.equals("1");
    }

    public boolean isAdmin() {
        // Role checks look for exact code strings in roles; isAdmin and isAnnounceAdmin need roles
        // to be non-null.
        return this.roles.contains("1");
    }

    public boolean isRoot() {
        // root must be non-null and exactly "true" for this to return true.
        return root.equals("true");
    }

    /**
     * 是否是公告负责人
     *
     * @return
     */
    public boolean isAnnounceAdmin() {
        return this.roles.contains("4");
    }

    /**
     * Check whether a user is visible for user.
     *
     * @return
     */
    public boolean isUserVisible() {
        // Visibility depends only on the deleted status codes "3" and "5".
        return !this.isDeleted();
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getSex() {
        return sex;
    }

    public String getRoot() {
        return root;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getQqId() {
        return qqId;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getJoinAt() {
        return joinAt;
    }

    public String getSn() {
        return sn;
    }

    public ArrayList<String> getRoles() {
        return roles;
    }

    public String getRolesAsJsonString() {
        // Elements are appended without quotes: roles ["1","4"] give "[1,4]", and an empty list
        // gives "[]".
        StringBuilder result = new StringBuilder();
        result.append("[");
        for (int i = 0; i < roles.size(); i++) {
            if (i != 0) {
                result.append(",");
            }
            result.append(roles.get(i));
        }
        result.append("]");
        return result.toString();
    }

    public ArrayList<String> getAllDepartmentIds() {
        return null;
    }

    public void setStatus(String status) {
        // Null or empty input leaves the current status unchanged.
        if (status != null && status.length() > 0) {
            this.status = status;
        }
    }

    public void setJoinAt(String joinAt) {
        if (joinAt != null && joinAt.length() > 0) {
            this.joinAt = joinAt;
        }
    }

    public void setJobTitle(String jobTitle) {
        if (jobTitle != null && jobTitle.length() > 0) {
            this.jobTitle = jobTitle;
        }
    }

    public void setRoles(ArrayList<String> roles) {
        if (roles != null) {
            // Copies the given list, so later changes by the caller do not affect this user. A
            // null list keeps the current roles.
            this.roles = new ArrayList<String>();
            this.roles.addAll(roles);
        }
    }

    public void setPhone(String phone) {
        if (phone != null && phone.length() > 0) {
            this.phone = phone;
        }
    }

    public void setEmail(String email) {
        if (email != null && email.length() > 0) {
            this.email = email;
        }
    }

    public void setQqId(String qqId) {
        if (qqId != null && qqId.length() > 0) {
            this.qqId = qqId;
        }
    }

    public void setIntroduction(String introduction) {
        // Unlike the other string setters, an empty string is accepted here, so the introduction
        // can be cleared.
        if (introduction != null) {
            this.introduction = introduction;
        }
    }

    public void setBirthday(String birthday) {
        if (birthday != null && birthday.length() > 0) {
            this.birthday = birthday;
        }
    }

    public void setAdmin(boolean isAdmin) {
        // Creates the role list if it is missing. Adding skips an existing "1", so the code
        // appears at most once. Removal uses List.remove(Object), which drops the first "1" found.
        if (this.roles == null) {
            this.roles = new ArrayList<String>();
        }
        if (isAdmin) {
            if (!this.roles.contains("1")) {
                this.roles.add("1");
            }
        } else {
            this.roles.remove("1");
        }
    }

}
