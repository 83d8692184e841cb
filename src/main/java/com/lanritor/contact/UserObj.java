/*
 * User contact extending Contact with profile fields, a role list and a status code. initWithData
 * copies an AddressBookModel, turning empty strings into "", and toJSONObject writes the same
 * fields back under the model's key names. Most setters ignore null or empty input, so a field can
 * be changed but not cleared through them. Static lookups go through the ContactDoc singleton, and
 * role checks test string codes in the roles list.
 */
package com.lanritor.contact;

import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserObj extends Contact {
    private static final long serialVersionUID = -6157471273194682039L;

    protected String jobTitle;
    protected String email;
    protected String phone;
    protected String status;
    protected String introduction;
    protected String sex;
    protected String root;
    protected String managerId;
    protected String qqId;
    protected String birthday;
    protected String joinAt;
    protected ArrayList<String> roles;
    protected String sn;

    /**
     * Deep-copies only the roles list, so changing the clone's roles leaves this object's list
     * untouched; a clone of a user without roles gets an empty list.
     */
    @Override
    public Object clone() {
        UserObj obj = (UserObj) super.clone();
        if (obj != null) {
            obj.roles = new ArrayList<String>();
            if (this.roles != null) {
                obj.roles.addAll(this.roles);
            }
        }
        return obj;
    }

    @Override
    public void initWithData(AddressBookModel model) {
        super.initWithData(model);
        jobTitle = TextUtils.isEmpty(model.jobTitle) ? "" : model.jobTitle;
        email = TextUtils.isEmpty(model.email) ? "" : model.email;
        phone = TextUtils.isEmpty(model.phone) ? "" : model.phone;
        status = TextUtils.isEmpty(model.status) ? "" : model.status;
        introduction = TextUtils.isEmpty(model.introduction) ? "" : model.introduction;
        sex = TextUtils.isEmpty(model.sex) ? "" : model.sex;
        root = String.valueOf(model.root);
        managerId = String.valueOf(model.managerId);
        qqId = TextUtils.isEmpty(model.qq) ? "" : model.qq;
        birthday = TextUtils.isEmpty(model.birthday) ? "" : model.birthday;
        // A joinedAt of 0 means unset and becomes ""; other values are stored as their decimal
        // text.
        joinAt = (model.joinedAt != 0) ? String.valueOf(model.joinedAt) : "";

        // roles is always rebuilt here, never left null, so isAdmin and getRolesAsJsonString can
        // read it after this call.
        this.roles = new ArrayList<String>();
        if (model.roles != null && model.roles.length > 0) {
            int len = model.roles.length;
            for (int i = 0; i < len; i++) {
                roles.add(String.valueOf(model.roles[i]));
            }
        }
        // sn is copied as is, without the empty-to-"" step used for the other strings.
        sn = model.sn;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        JsonHelp.put(json, "jobTitle", jobTitle);
        JsonHelp.put(json, "email", email);
        JsonHelp.put(json, "phone", phone);
        JsonHelp.put(json, "status", status);
        JsonHelp.put(json, "introduction", introduction);
        JsonHelp.put(json, "sex", sex);
        JsonHelp.put(json, "root", root);
        JsonHelp.put(json, "managerId", managerId);
        JsonHelp.put(json, "qq", qqId);
        JsonHelp.put(json, "birthday", birthday);
        JsonHelp.put(json, "joinedAt", joinAt);
        // The roles list is written as a JSON array of strings.
        JsonHelp.put(json, "roles", new JSONArray(roles));
        JsonHelp.put(json, "sn", sn);
        return json;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getRoot() {
        return root;
    }

    /**
     * A null list is ignored and keeps the old roles; otherwise the given list's contents are
     * copied, not kept.
     */
    public void setRoles(ArrayList<String> roles) {
        if (roles == null) {
            return;
        }
        this.roles = new ArrayList<String>();
        this.roles.addAll(roles);
    }

    public ArrayList<String> getRoles() {
        return roles;
    }

    public static UserObj fromUserId(String userId) {
        // A null id becomes "0" before conversion, and the user is looked up in ContactDoc.
        return fromUserId(StringUtils.toLong(userId == null ? "0" : userId));
    }

    public static UserObj fromUserId(long userId) {
        return ContactDoc.getInstance().getUser(userId);
    }

    public static UserObj myUserObj() {
        return UserObj.fromUserId(ContactDoc.getUserIdLong());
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

    public String getSn() {
        return sn;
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

    public boolean isActivated() {
        return "1".equals(status);
    }

    public boolean isBlocked() {
        return "2".equals(status);
    }

    public boolean isUnActivated() {
        return "0".equals(status);
    }

    public boolean isDeleted() {
        // Both "3" and "5" count as deleted here, unlike UserMeta, where "5" is reported by
        // isLeave.
        return "3".equals(status) || "5".equals(status);
    }

    public boolean isUserVisible() {
        return !isDeleted();
    }

    public void setBirthday(String birthday) {
        if (birthday == null || birthday.length() <= 0) {
            return;
        }
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        if (email == null || email.length() <= 0) {
            return;
        }
        this.email = email;
    }

    public void setJoinAt(String joinAt) {
        if (joinAt == null || joinAt.length() <= 0) {
            return;
        }
        this.joinAt = joinAt;
    }

    public void setJobTitle(String jobTitle) {
        if (jobTitle == null || jobTitle.length() <= 0) {
            return;
        }
        this.jobTitle = jobTitle;
    }

    public void setPhone(String phone) {
        if (phone == null || phone.length() <= 0) {
            return;
        }
        this.phone = phone;
    }

    public void setQqId(String qqId) {
        if (qqId == null || qqId.length() <= 0) {
            return;
        }
        this.qqId = qqId;
    }

    public void setStatus(String status) {
        if (status == null || status.length() <= 0) {
            return;
        }
        this.status = status;
    }

    public void setIntroduction(String introduction) {
        // Unlike the other setters, an empty introduction is accepted, so this field can be
        // cleared.
        if (introduction == null) {
            return;
        }
        this.introduction = introduction;
    }

    public boolean isRoot() {
        // root holds the text form of the model value, so only the exact string "true" counts.
        return "true".equals(root);
    }

    /**
     * Role codes are joined with commas and no quoting, e.g. roles "1" and "4" give "[1,4]".
     */
    public String getRolesAsJsonString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < roles.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(roles.get(i));
        }
        sb.append("]");
        return sb.toString();
    }

    public boolean isAdmin() {
        // Role "1" marks an admin and "4" an announcement admin.
        return roles.contains("1");
    }

    public boolean isAnnounceAdmin() {
        return roles.contains("4");
    }

    /**
     * Creates the list if it is missing, adds "1" at most once, and removes it when admin is
     * false.
     */
    public void setAdmin(boolean admin) {
        if (roles == null) {
            roles = new ArrayList<String>();
        }
        if (admin) {
            if (!roles.contains("1")) {
                roles.add("1");
            }
        } else {
            roles.remove("1");
        }
    }

    public static UserObj currentUser(){
        return ContactDoc.getInstance().getUser(ContactDoc.getUserIdLong());
    }

    public boolean isCurrentUser()
    {
        // Compares the numeric contact id with the signed-in account's user id converted by
        // StringUtils.toLong.
        return getId() == StringUtils.toLong(Account.getInstance().getUserId());
    }

    public static boolean isValidUser(Contact contact) {
        // Only a UserObj with a nonzero id counts; any other Contact type gives false.
        if (contact instanceof UserObj) {
            return contact.id != 0;
        }
        return false;
    }
}
