/*
 * A conversation entry built from JSON, where equals and hashCode compare targetId as a number.
 * builder records in updatePinned and updateNotify whether pinned and notify were present. A
 * caller can thus tell a false value from a missing key.
 */
package com.pelvara.oa.model;

import com.pelvara.oa.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 聊天好友信息
 */
public class ChatData implements Serializable {

	public String targetId;
	public String targetType;
	public String avatar;
	public String fullname;
	public String createdAt;
	public String unread;
	public int lastMsgStatus;
	public String lastMsgContent;
	public String status;
	public boolean updatePinned;
	public boolean updateNotify;

	public boolean pinned;
	public boolean notify;
	public boolean atMe;
	
	public static ChatData builder(JSONObject json) {
		if(json == null) return null;
		ChatData chatData = new ChatData();

		chatData.targetId = JsonUtils.getString(json, "targetId");
		chatData.targetType = JsonUtils.getString(json, "targetType");
		chatData.avatar = JsonUtils.getString(json, "avatar");
		chatData.fullname = JsonUtils.getString(json, "fullname");
		chatData.createdAt = JsonUtils.getString(json, "createdAt");
		chatData.unread = JsonUtils.getString(json, "unread");
		chatData.status = JsonUtils.getString(json, "status");

		// An absent key leaves both pinned and updatePinned false.
		if (json.has("pinned")) {
			chatData.pinned = JsonUtils.getBoolean(json, "pinned");
			chatData.updatePinned = true;
		}

		if (json.has("notify")) {
			chatData.notify = JsonUtils.getBoolean(json,"notify");
			chatData.updateNotify = true;
		}
		return chatData;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}

		if (object == null) {
			return false;
		}

		if (!(object instanceof ChatData)) {
			return false;
		}

		ChatData otherPerson = (ChatData) object;

		// A null targetId on either side makes two objects unequal, even when both are null. The
		// same instance still matched itself above.
		if (targetId == null) {
			return false;
		} else if (otherPerson.targetId == null) {
			return false;
		} else if (Long.parseLong(targetId) != Long.parseLong(otherPerson.targetId)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the parsed value so that numerically equal ids such as "7" and "007" hash alike.
		// A non-numeric id falls back to the string's own hash.
		if (targetId == null) {
			return 0;
		}
		try {
			return Long.valueOf(Long.parseLong(targetId)).hashCode();
		} catch (NumberFormatException e) {
			return targetId.hashCode();
		}
	}
}
