/*
 * Department entry in the contact directory, holding its parent, manager, weight, hide flag and
 * the ids of its direct members. Tree questions, such as child departments, full path and members
 * of the whole subtree, are answered by looking up related departments in ContactDoc by id.
 * initWithData and toJSONObject read and write the same set of fields.
 */
package com.lanritor.contact;

import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartObj extends Contact {
    /**
     * Direct members only; subdepartments are reached through getAllMembers. It stays null until
     * initWithData runs, and contains returns false in that case.
     */
    protected HashSet<Long> membersSet;
    protected long parentId, managerId;
    protected boolean hideDepartGroup;
    protected long weight;
    /**
     * Tree depth set by ContactSetAdminActivity's flattening; getLevelName indents by this amount.
     */
    public int nLevel;
    private static final long serialVersionUID = -129009107303987876L;

    public static DepartObj fromDepartId(long departId) {
        return ContactDoc.getInstance().getDepart(departId);
    }

    public static DepartObj fromDepartId(String id) {
        // A null id is treated as "0" before the lookup.
        long departId = StringUtils.toLong(id != null ? id : "0");
        return DepartObj.fromDepartId(departId);
    }

    public static boolean isValidDepart(Contact contact) {
        // A null contact fails the instanceof test, so null counts as invalid, as does a
        // department with id 0.
        return contact instanceof DepartObj && contact.id != 0;
    }

    /**
     * Recursively merges the direct members of this department and every department below it. The
     * set removes users who belong to more than one department.
     */
    void _getAllMemberId(HashSet<Long> ret) {
        ret.addAll(membersSet);
        for (DepartObj dept : ContactDoc.getInstance().getChildDeparts(getId())) {
            dept._getAllMemberId(ret);
        }
    }

    @Override
    public Object clone() {
        DepartObj dept = (DepartObj) super.clone();
        if (dept != null) {
            // Gives the clone its own member set, so changing one copy's members does not affect
            // the other.
            dept.membersSet = new HashSet<>();
            dept.membersSet.addAll(membersSet);
        }
        return dept;
    }

    public boolean contains(long uid) {
        return membersSet != null && membersSet.contains(uid);
    }

    public ArrayList<Long> getAllMembers() {
        HashSet<Long> ret = new HashSet<>();
        _getAllMemberId(ret);
        // Order is that of the HashSet, not any department or user order.
        return new ArrayList<>(ret);
    }

    public String getFullDepartPath(){
        long idDepart = getId();
        StringBuilder strPath = new StringBuilder();
        long idRoot = ContactDoc.getOrgIdLong();
        // Stops at an id of 0 or less, at the organization root, or at an invalid department, so
        // the root's own name is never included. Example: 9 under 4 under the root gives
        // "name4/name9".
        while(idDepart > 0 && idDepart != idRoot) {
            DepartObj dept = DepartObj.fromDepartId(idDepart);
            if(!DepartObj.isValidDepart(dept))
                break;
            if(strPath.length() > 0){
                strPath.insert(0, "/");
            }
            String deptName = Contact.fromId(idDepart).getFullName();
            strPath.insert(0, deptName);
            idDepart = dept.getParentId();
        }
        return strPath.toString();
    }

    String getLevelName() {
        StringBuilder strRet = new StringBuilder();
        for (int i = 0; i < nLevel; ++i)
            strRet.append(' ');
        strRet.append(getFullName());
        return strRet.toString();
    }

    public long getManagerId() {
        return managerId;
    }

    public Set<Long> getMembers() {
        return membersSet;
    }

    public long getParentId() {
        return parentId;
    }

    public long getWeight() {
        return weight;
    }

    public boolean hasSubDepart() {
        return ContactDoc.getInstance().hasChildDeparts(getId());
    }

    @Override
    public void initWithData(AddressBookModel data) {
        super.initWithData(data);
        parentId = data.parentId;
        managerId = data.managerId;
        weight = data.weight;
        hideDepartGroup = data.hide;
        // Replaced on every call, so re-initializing drops old members; null or empty userIds give
        // an empty set.
        membersSet = new HashSet<>();
        if (data.userIds != null && data.userIds.length > 0)
            for (long userId : data.userIds)
                membersSet.add(userId);
    }

    public boolean showDepartGroup() {
        return !hideDepartGroup;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsRet = super.toJSONObject();
        JsonHelp.put(jsRet, "parentId", parentId);
        JsonHelp.put(jsRet, "managerId", managerId);
        JsonHelp.put(jsRet, "weight", weight);
        JsonHelp.put(jsRet, "userIds", new JSONArray(membersSet));
        // The JSON keys match the fields initWithData reads, with "hide" holding hideDepartGroup.
        JsonHelp.put(jsRet, "hide", hideDepartGroup);
        return jsRet;
    }
}
