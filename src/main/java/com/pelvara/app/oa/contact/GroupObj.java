/*
 * A Contact subtype for groups and department groups, holding an ordered list of member user ids
 * whose first entry is treated as manager or owner. initWithData reads status, update time and
 * member ids from server JSON and marks the object as an ordinary group, while initWithDepart
 * turns a DepartObj into a department group with no members. toJSONObject writes those fields
 * back, and clone copies the member list so copies change membership independently. Static helpers
 * look groups up through ContactManager and test membership.
 */
package com.pelvara.app.oa.contact;

import com.pelvara.lib.sdk.utils.JsonHelper;
import com.pelvara.lib.sdk.utils.IdParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupObj extends Contact{
	protected String updatedAt;
	protected String notify;
	protected String pinned;
	protected String status;
	/**
	 * Set in code, not read from JSON: "1" for groups built by initWithData and "11" for
	 * department groups built by initWithDepart; isDepartGroup tests for "11".
	 */
	protected String targetType;//１:群;１１:部门
	protected String unread;
	protected ArrayList<Long> userIds;

	private static final long serialVersionUID = 2604962870222192135L;

    @Override
    public Object clone() {
        GroupObj groupObj = (GroupObj)super.clone();
        // The clone gets a new list holding the same ids, so adding or removing members on it does
        // not touch the original.
        if (groupObj != null) {
            groupObj.userIds = new ArrayList<>();
            groupObj.userIds.addAll(userIds);
        }
        return groupObj;
    }

    public static boolean isValidGroup(Contact c) {
        return c != null && c instanceof GroupObj && (c.id != 0);
    }
    public static GroupObj fromGroupId(long id){
        return ContactManager.getInstance().getGroup(id);
    }
    public static GroupObj fromGroupId(String gid){
        // A null id is parsed as "0".
        return fromGroupId(IdParser.parseLong(null ==gid ? "0" : gid));
    }
    public void initWithData(JSONObject obj){
        super.initWithData(obj);
        this.status = JsonHelper.getString(obj, "status");
        this.updatedAt = JsonHelper.getString(obj, "updatedAt");
        JSONArray ids = JsonHelper.getJSONArray(obj, "userIds");
        userIds = new ArrayList<Long>();
        for (int i = 0; i < ids.length(); ++i){
            userIds.add(JsonHelper.getLong(ids, i+""));
        }
        // These two fields are set the same way whatever the JSON holds.
        this.targetType = "1";
        this.unread = "0";
    }
	public JSONObject toJSONObject(){
		JSONObject obj = super.toJSONObject();
		JsonHelper.put(obj, "status", this.status);
		JsonHelper.put(obj, "updatedAt", this.updatedAt);
		JsonHelper.put(obj, "userIds", new JSONArray(this.userIds));
		return obj;
	}
	public void initWithDepart(DepartObj d){
		JSONObject obj = new JSONObject();
		// initWithData runs on an empty object first; then the department's id, name and avatar
		// overwrite those fields and the member list starts empty.
		this.initWithData(obj);
		this.id = d.getId();
        this.fullname = d.getFullName();
        this.avatar = d.getAvatar();
        this.targetType = "11";
		this.userIds = new ArrayList<Long>();
        resetPinyin();
    }
    public Long getTargetId(){
        return this.id;
    }
    public ArrayList<Long> getMembers(){
        return this.userIds;
    }
    /**
     * For ids 3 and 8 this returns "[3,8]"; an empty list gives "[]".
     */
    public String getMembersAsJsonStr(){
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for(int i = 0; i < userIds.size(); ++i){
            if(i > 0){
                sb.append(",");
            }
            sb.append(userIds.get(i));
        }
        sb.append("]");
        return sb.toString();
    }
    public long getManagerId(){
        // The first member id serves as manager; a null or empty list gives 0.
        return (null == userIds || userIds.size() <= 0) ? 0 : userIds.get(0);
    }
	public boolean isDepartGroup(){
        return "11".equals(targetType);
    }
	public String getTargetType() {
        return targetType;
    }
	/**
	 * Only when the current user is first in the list and newOwnerId is a member do the two swap
	 * places: [1,4,7] with current user 1 and new owner 7 becomes [7,4,1]. In every other case the
	 * list is unchanged.
	 */
	public void transferOwner(long newOwnerId) {
        if (null == userIds || userIds.size() == 0){
            return;
        }
        long ownerId = ContactManager.getCurrentUserId();
        if(userIds.get(0) == ownerId && userIds.contains(newOwnerId)){
            userIds.set(0, newOwnerId);
            for(int i = 1; i < userIds.size(); ++i){
                if(userIds.get(i) == newOwnerId){
                    userIds.set(i, ownerId);
                    break;
                }
            }
        }
    }

    /**
	 * 给targetId，判断userId是否在group里面
	 * @param targetId
	 * @param userId
	 * @return
	 */
    public static boolean isInGroup(String targetId, String userId){
        Contact c = Contact.fromId(targetId);
        // A target that is not a group, or a group with no member list, gives false.
        if (c.isGroup()) {
            ArrayList<Long> members = ((GroupObj)c).getMembers();
            if (null != members) {
                return members.contains(IdParser.parseLong(userId));
            }
        }
        return false;
    }
}
