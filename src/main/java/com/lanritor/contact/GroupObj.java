/*
 * Represents a chat group as a Contact, holding its member ids, status and a type string that
 * initWithData sets to "1" and initWithDepart sets to "11". For type "11", getMembers ignores
 * userIds and asks the matching DepartObj instead. getManagerId and transferOwner both treat the
 * first entry of userIds as the group's manager.
 */
package com.lanritor.contact;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupObj extends Contact {
    private static final long serialVersionUID = 2604962870222192135L;

    public static final String STATUS_DEFAULT = "0";
    public static final String STATUS_REFUSED = "1";
    public static final String STATUS_ACCEPTED = "2";

    protected String targetType; // 1：普通群  11：部门群
    protected String pinned;
    protected String notify;
    protected String unread;
    // 群组状态，0为初始状态，1为自动拒绝，2为同意
    protected String status;
    // 群组最后更新状态
    protected String updatedAt;
    protected ArrayList<Long> userIds; // 成员id列表，部门群中为空

    public static GroupObj fromGroupId(long id) {
        return ContactDoc.getInstance().getGroup(id);
    }

    public static GroupObj fromGroupId(String gId) {
        // A null id string is read as "0".
        return fromGroupId(StringUtils.toLong(gId != null ? gId : "0"));
    }

    /**
     * static method to judge whether uid is in group gid or not
     *
     * @param gid id of the group
     * @param uid id of the user
     * @return true if uid is in gid, false other wise.
     */
    public static boolean isInGroup(String gid, String uid) {
        Contact contact = Contact.fromId(gid);
        // Only a contact whose isGroup reports true is searched; any other case, or a null member
        // list, gives false.
        if (contact.isGroup()) {
            ArrayList<Long> memberIds = ((GroupObj) contact).getMembers();
            if (memberIds != null) {
                return memberIds.contains(StringUtils.toLong(uid));
            }
        }
        return false;
    }

    public static boolean isValidGroup(Contact obj) {
        // The id must also be nonzero, so a GroupObj whose id is still 0 is not valid.
        return obj instanceof GroupObj && obj.id != 0L;
    }

    public void addMember(long id) {
        // The list is created on first use, and no duplicate check is made.
        if (this.userIds == null) {
            this.userIds = new ArrayList<Long>();
        }
        this.userIds.add(id);
    }

    @Override
    public Object clone() {
        GroupObj o = (GroupObj) super.clone();
        if (o != null) {
            // The clone gets its own list, so adding to it does not change the original's members.
            o.userIds = new ArrayList<Long>();
            o.userIds.addAll(this.userIds);
        }
        return o;
    }

    public long getManagerId() {
        // Returns 0 when the list is null or empty.
        if (userIds != null && userIds.size() > 0) {
            return userIds.get(0);
        }
        return 0;
    }

    public ArrayList<Long> getMembers() {
        // A department group keeps userIds empty, so its members come from the department's full
        // member list.
        if ("11".equals(targetType)) {
            DepartObj dep = DepartObj.fromDepartId(getId());
            return dep.getAllMembers();
        }
        return userIds;
    }

    // return user ids as json array in string format
    public String getMembersAsJsonStr() {
        // Builds the array text by hand; for example, ids 3 and 8 give "[3,8]".
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < userIds.size(); ++i) {
            if (i > 0)
                sb.append(",");
            sb.append(userIds.get(i));
        }
        sb.append("]");
        return sb.toString();
    }

    public Long getTargetId() {
        return id;
    }

    public String getTargetType() {
        return targetType;
    }

    @Override
    public void initWithData(AddressBookModel data) {
        super.initWithData(data);
        // An empty or null status becomes "". userIds is rebuilt from the model, the type is reset
        // to "1", and unread is reset to "0".
        this.status = TextUtils.isEmpty(data.status) ? "" : data.status;
        this.userIds = new ArrayList<Long>();
        if (data.userIds != null && data.userIds.length > 0) {
            for (long id : data.userIds) {
                this.userIds.add(id);
            }
        }
        this.targetType = "1";
        this.unread = "0";
    }

    public void initWithDepart(DepartObj dep) {
        AddressBookModel data = new AddressBookModel();
        // An empty model is passed first to reset status, type and unread; the department's id,
        // name and avatar then replace them, and the pinyin is recomputed for the new name.
        initWithData(data);
        this.id = dep.getId();
        this.fullname = dep.getFullName();
        this.avatar = dep.getAvatar();
        this.targetType = "11";
        this.userIds = new ArrayList<Long>();
        this.resetPinyin();
    }

    public boolean isDepartGroup() {
        return "11".equals(targetType);
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        JsonHelp.put(json, "status", status);
        JsonHelp.put(json, "updatedAt", updatedAt);
        JsonHelp.put(json, "userIds", new JSONArray(userIds));
        return json;
    }

    public void transferOwner(long newId) {
        if (userIds == null || userIds.size() == 0)
            return;

        long curId = ContactDoc.getUserIdLong();
        // Only the current owner, who must be the first entry, can hand over ownership, and only
        // to an existing member. For example, with ids [5,7,9], current user 5 and newId 9, the
        // list becomes [9,7,5].
        if (userIds.get(0) != curId || !userIds.contains(newId)) {
            return;
        }
        userIds.set(0, newId);
        for (int i = 1; i < userIds.size(); ++i) {
            if (userIds.get(i) == newId) {
                userIds.set(i, curId);
                return;
            }
        }
    }

}
