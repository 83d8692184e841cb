/*
 * Describes a user, chat group or other addressee by id, name, avatar, a status string and a
 * numeric type taken from the TYPE_* constants. The status predicates compare the status string
 * against the codes listed on the status field. isGroup treats four of the types as groups. equals
 * and hashCode use only id, fullname, avatar and status, so tenantId, access and type do not
 * affect equality.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.annotations.Expose;
import com.lanritor.contact.Contact;

import java.io.Serializable;

public class UserMeta implements Serializable {

    /**
     * Stored in the type field. The codes run from 0 to 13 with no gaps.
     */
    public static final int TYPE_SYSTEM = 0;//系统
    public static final int TYPE_CHAT_GROUP = 1;//群聊
    public static final int TYPE_EMPLOYEE = 2;//员工
    public static final int TYPE_REPORT = 3;//汇报
    public static final int TYPE_REVIEW = 4;//审批
    public static final int TYPE_ANNOUNCEMENT = 5;//公告
    public static final int TYPE_TASK = 6;//任务
    public static final int TYPE_ASSISTANT = 7;//小助手
    public static final int TYPE_GROUP = 8;//同事圈分组
    public static final int TYPE_ROLE = 9;//角色
    public static final int TYPE_EMAIL_REMINDER = 10;//邮件

    public static final int TYPE_DEPARTMENT = 11;//部门
    public static final int TYPE_ORGANIZATION = 12;//集团
    public static final int TYPE_PERSON = 13;//普通人


    /**
     * 用户ID
     */
    @Expose public String id;

    /**
     * 群聊名称 人名
     */
    @Expose public String fullname;

    /**
     * 头像
     */
    @Expose public String avatar;

    /**
     * 用户身份 0 待激活, 1 在职, 2 禁用, 3 删除, 5 离职
     */
    @Expose public String status;

    /**
     * 所属公司ID
     */
    @Expose public String tenantId;

    @Expose public String access;

    /**
     * 用户类型, 见 TYPE_* 常量
     */
    @Expose public int type;

    private static final long serialVersionUID = -5346235323921243824L;

    /**
     * Copies id, name and avatar from the Contact and sets status, tenantId and access to empty
     * strings and type to TYPE_SYSTEM. Because "" matches none of the status codes, every status
     * predicate returns false afterwards. A null contact throws.
     */
    public void initWithContact(Contact contact) {
        this.id = contact.getSId();
        this.fullname = contact.getFullName();
        this.avatar = contact.getAvatar();
        this.status = "";
        this.tenantId = "";
        this.access = "";
        this.type = UserMeta.TYPE_SYSTEM;
    }

    /**
     * True for chat groups, colleague-circle groups, departments and organizations. Employees,
     * persons, roles and the message-source types return false.
     */
    public boolean isGroup() {
        return type == TYPE_CHAT_GROUP
                || type == TYPE_GROUP || type == TYPE_DEPARTMENT || type == TYPE_ORGANIZATION;
    }

    /**
     * Each status predicate calls equals on status, so it throws NullPointerException when status
     * is null. That is the case for a new instance, or one read from JSON that had no status key.
     */
    public boolean isBlocked() {
        return status.equals("2");
    }

    public boolean isDeleted() {
        return status.equals("3");
    }

    public boolean isLeave() {
        return status.equals("5");
    }

    public boolean isUnActivated() {
        return status.equals("0");
    }

    public boolean isActivated() {
        return status.equals("1");
    }

    /**
     * type is not compared. For example, a TYPE_EMPLOYEE and a TYPE_PERSON entry with the same id,
     * fullname, avatar and status are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UserMeta userMeta = (UserMeta) o;

        if (id != null ? !id.equals(userMeta.id) : userMeta.id != null) {
            return false;
        }
        if (fullname != null ? !fullname.equals(userMeta.fullname) : userMeta.fullname != null) {
            return false;
        }
        if (avatar != null ? !avatar.equals(userMeta.avatar) : userMeta.avatar != null) {
            return false;
        }
        return status != null ? status.equals(userMeta.status) : userMeta.status == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects always share a hash.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (fullname != null ? fullname.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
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
}
