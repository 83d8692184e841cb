/*
 * Department contact: it adds parent, manager and weight ids to Contact, plus the set of direct
 * member user ids, read from and written to JSON under parentId, managerId, weight and userIds.
 * Tree queries go through ContactManager. getAllMembers gathers the members of this department and
 * of every sub-department recursively. getFullDepartPath climbs parent ids to build a
 * slash-separated name path that stops below the root. nLevel is a depth set from outside;
 * getLevelName indents by one space per level.
 */
package com.pelvara.app.oa.contact;

import com.pelvara.lib.sdk.utils.IdParser;
import com.pelvara.lib.sdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartObj extends Contact {
    private static final long serialVersionUID = -129009107303987876L;

    protected long parentId;
    protected long managerId;   //主管ID
    protected long weight;
    protected HashSet<Long> membersSet;

    public int nLevel;      //树中层级

    @Override
    public Object clone() {
        // The copy gets its own members set, so adding or removing members on it does not affect
        // the original.
        DepartObj d = (DepartObj) super.clone();
        if (d != null) {
            d.membersSet = new HashSet<>();
            d.membersSet.addAll(membersSet);
        }
        return d;
    }

    public static boolean isValidDepart(Contact contact) {
        // A department with id 0 counts as invalid, as does any non-department contact.
        return contact != null && (contact instanceof DepartObj) && contact.id != 0;
    }

    public static DepartObj fromDepartId(long departId) {
        return ContactManager.getInstance().getDepart(departId);
    }

    public static DepartObj fromDepartId(String departId) {
        // A null id is looked up as "0".
        if (departId == null) departId = "0";
        return fromDepartId(IdParser.parseLong(departId));
    }

    @Override
    public void initWithData(JSONObject json) {
        super.initWithData(json);
        this.parentId = JsonHelper.getLong(json, "parentId");
        this.managerId = JsonHelper.getLong(json, "managerId");
        this.weight = JsonHelper.getLong(json, "weight");
        this.membersSet = new HashSet<>();
        JSONArray ids = JsonHelper.getJSONArray(json, "userIds");
        // Member ids are read by index, which getLongAt takes as a string.
        for (int i = 0; i < ids.length(); ++i) {
            this.membersSet.add(JsonHelper.getLongAt(ids, (i + "")));
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = super.toJSONObject();
        JsonHelper.putLong(result, "parentId", this.parentId);
        JsonHelper.putLong(result, "managerId", this.managerId);
        JsonHelper.putLong(result, "weight", this.weight);
        JsonHelper.putJSONArray(result, "userIds", new JSONArray(this.membersSet));
        return result;
    }

    public long getParentId() { return this.parentId; }
    public long getManagerId() { return this.managerId; }
    public long getWeight() { return this.weight; }
    public Set<Long> getMembers() { return this.membersSet; }
    public boolean contains(long sId) {
        return this.membersSet.contains(sId);
    }

    public ArrayList<Long> getAllMembers() {
        HashSet<Long> allMember = new HashSet<>();
        this._getAllMemberId(allMember);
        ArrayList<Long> result = new ArrayList<>();
        result.addAll(allMember);
        return result;
    }

    /**
     * Every level adds into one shared set, so a user in several departments appears once;
     * getAllMembers returns them in HashSet order, which is unspecified.
     */
    void _getAllMemberId(HashSet<Long> result) {
        result.addAll(membersSet);
        List<DepartObj> departObjList = ContactManager.getInstance().getSubDeparts(getId());
        for (DepartObj depart : departObjList) {
            depart._getAllMemberId(result);
        }
    }

    String getLevelName() {
        StringBuilder sb = new StringBuilder();
        // One leading space per level; for example nLevel 2 puts two spaces before the name.
        for (int i= 0; i < nLevel; ++i) {
            sb.append(' ');
        }
        sb.append(getFullName());
        return sb.toString();
    }

    public boolean hasSubDepart() {
        return ContactManager.getInstance().hasSubDepart(getId());
    }

    public String getFullDepartPath() {
        StringBuilder result = new StringBuilder();
        long sId = getId();
        long rootId = ContactManager.getRootDepartId();
        // The walk stops at a non-positive id, at the root or at an invalid department, and the
        // root's name is never included. Example: 30, with parent 20, whose parent is the root,
        // gives "name20/name30".
        while (sId > 0 && sId != rootId) {
            DepartObj depart = DepartObj.fromDepartId(sId);
            if (!DepartObj.isValidDepart(depart)) {
                break;
            }
            if (result.length() > 0) {
                result.insert(0, "/");
            }
            result.insert(0, Contact.fromId(sId).getFullName());
            sId = depart.getParentId();
        }
        return result.toString();
    }
}
