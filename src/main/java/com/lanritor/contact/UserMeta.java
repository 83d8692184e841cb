/*
 * Serializable, Gson-exposed summary of a user or other addressable entity: id, name, avatar, a
 * status code string and a type code from the TYPE_ constants. The status helpers test single
 * codes, equality and hashing use only id, fullname, avatar and status, and EMPTY is a shared
 * placeholder whose avatar points at a bundled drawable. UserMetaTypeAdapter reads and writes the
 * exposed fields.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import com.google.gson.annotations.Expose;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class UserMeta implements Serializable {
    private static final long serialVersionUID = -5346235323921243824L;

    @Expose
    public String id;
    @Expose
    public String fullname;
    @Expose
    public String avatar;
    @Expose
    public String status; // {1.已激活 0.待激活 2.已冻结}
    @Expose
    public String tenantId;
    @Expose
    public String access;

    @Expose
    public int type;

    /**
     * Status codes are compared as strings, so a null or unknown status makes every status check
     * return false.
     */
    public boolean isActivated() {
        return "1".equals(status);
    }

    public boolean isBlocked() {
        return "2".equals(status);
    }

    public boolean isUnActivated() {
        return "0".equals(status);
    }

    /**
     * Only "3" counts as deleted here; "5" is reported separately by isLeave.
     */
    public boolean isDeleted() {
        return "3".equals(status);
    }

    public boolean isLeave() {
        return "5".equals(status);
    }

    @Override
    public String toString() {
        return "UserMeta{" +
                "id='" + id + '\'' +
                ", fullname='" + fullname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    public static UserMeta contact(Contact c) {
        UserMeta u = new UserMeta();
        u.initWithContact(c);
        return u;
    }

    /**
     * tenantId, access and type are left out, so two metas differing only in type are equal;
     * hashCode uses the same four fields to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserMeta userMeta = (UserMeta) o;

        if (id != null ? !id.equals(userMeta.id) : userMeta.id != null) return false;
        if (fullname != null ? !fullname.equals(userMeta.fullname) : userMeta.fullname != null)
            return false;
        if (avatar != null ? !avatar.equals(userMeta.avatar) : userMeta.avatar != null)
            return false;
        return status != null ? status.equals(userMeta.status) : userMeta.status == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (fullname != null ? fullname.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }

    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_CHAT_GROUP = 1; // 群聊
    public static final int TYPE_EMPLOYEE = 2; // 员工
    public static final int TYPE_REPORT = 3; // 报表
    public static final int TYPE_REVIEW = 4; // 审批
    public static final int TYPE_ANNOUNCEMENT = 5; // 公告
    public static final int TYPE_TASK = 6; // 任务
    public static final int TYPE_ASSISTANT = 7; // 管家
    public static final int TYPE_GROUP = 8; // 联系人分组
    public static final int TYPE_ROLE = 9; // 部门类别：用户角色
    public static final int TYPE_EMAIL_REMINDER = 10; // 邮件提醒
    public static final int TYPE_DEPARTMENT = 11; // 部门
    public static final int TYPE_ORGANIZATION = 12; // 企业/组织机构
    public static final int TYPE_PERSON = 13; // 个人事务

    public static final int TYPE_APPROVAL_ROLE = 15; // 审批角色

    /**
     * One shared instance; the static block gives it empty id and name, a resource URI avatar
     * built from the drawable id, and type -1, which matches no TYPE_ constant.
     */
    public static final UserMeta EMPTY = new UserMeta();
    static {
        EMPTY.id = "";
        EMPTY.fullname = "";
        EMPTY.avatar = "res:///" + R.drawable.man100;
        EMPTY.type = -1;
    }

    /**
     * Copies id, name and avatar from the contact and blanks the rest; status becomes "", so no
     * status check matches, and type becomes TYPE_SYSTEM.
     */
    public void initWithContact(Contact c) {
        id = c.getSId();
        fullname = c.getFullName();
        avatar = c.getAvatar();
        status = "";
        tenantId = "";
        access = "";
        type = TYPE_SYSTEM;
    }

    /**
     * Counts chat groups, contact groups, departments and organizations (types 1, 8, 11, 12) as
     * groups.
     */
    public boolean isGroup() {
        return type == TYPE_CHAT_GROUP
                || type == TYPE_GROUP || type == TYPE_DEPARTMENT || type == TYPE_ORGANIZATION;
    }

    public boolean isApprovalRole() {
        return type == TYPE_APPROVAL_ROLE;
    }
}
