/*
 * Holds a schedule's invitee selection as three id lists (single people, groups and whole
 * departments), plus resolved user details, per-invitee entries and total/accepted/refused counts.
 * buildInvited turns a picked contact list into the id lists, and toScheduleRequestJsonObject
 * turns those same id lists into request JSON. The detail lists and counts travel only through the
 * Gson adapters.
 */
package com.pelvara.app.oa.calendar.model;

import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonSerializable
public class ScheduleInvited implements Serializable {

    public List<Long> singleInviteItems = new ArrayList<>(); // 单个参会人
    public List<Long> groupInviteItems = new ArrayList<>(); // 从群组中选择人参会
    public List<Long> departmentInviteItems = new ArrayList<>(); // 参加本部门全体
    public List<UserMeta> singleInviteItemsInfo = new ArrayList<>();
    public List<UserMeta> groupInviteItemsInfo = new ArrayList<>();
    public List<InvitedItem> singleInvited = new ArrayList<>();
    public int total;
    public int accepted;
    public int refused;

    /**
     * Sorts each selected contact by kind. Because of the else-if order, a contact that reports
     * more than one kind lands in the first matching list (user, then department, then group), and
     * a contact matching none is dropped. A null argument throws on the loop.
     */
    public static ScheduleInvited buildInvited(List<Contact> selectedAttendants) {
        ScheduleInvited invited = new ScheduleInvited();
        List<Long> people = new ArrayList<>();
        List<Long> groups = new ArrayList<>();
        List<Long> department = new ArrayList<>();
        invited.singleInviteItems = people;
        invited.groupInviteItems = groups;
        invited.departmentInviteItems = department;

        for (Contact contact : selectedAttendants) {
            Long id = contact.getId();
            if (contact.isUser()) {
                people.add(id);
            } else if (contact.isDepart()) {
                department.add(id);
            } else if (contact.isGroup()) {
                groups.add(id);
            }
        }
        return invited;
    }

    /**
     * Sends only the three id lists, and a null list becomes an empty JSON array rather than a
     * missing key, so the request always carries all three keys. For example, singleInviteItems of
     * [7, 9] with the others null gives {singleInviteItems:[7,9], groupInviteItems:[],
     * departmentInviteItems:[]}.
     */
    public JSONObject toScheduleRequestJsonObject() {
        JSONObject data = new JSONObject();

        JSONArray people = new JSONArray();
        JSONArray department = new JSONArray();
        JSONArray groups = new JSONArray();

        if (singleInviteItems != null) {
            for (Long peopleItem : singleInviteItems) {
                JsonHelp.append(people, peopleItem);
            }
        }
        if (groupInviteItems != null) {
            for (Long groupItem : groupInviteItems) {
                JsonHelp.append(groups, groupItem);
            }
        }
        if (departmentInviteItems != null) {
            for (Long departItem : departmentInviteItems) {
                JsonHelp.append(department, departItem);
            }
        }
        JsonHelp.put(data, "singleInviteItems", people);
        JsonHelp.put(data, "groupInviteItems", groups);
        JsonHelp.put(data, "departmentInviteItems", department);
        return data;
    }

    @JsonSerializable
    public static class InvitedItem {
        public static final int STATUS_DEFAULT = 0;
        public static final int STATUS_ACCEPT = 1;
        public static final int STATUS_REFUSED = 2;

        public String userId;
        public UserMeta userIdInfo;
        public String inviteStatus;
    }
}
