package com.pelvara.oa.model;

import android.text.TextUtils;

import com.pelvara.oa.dao.MyFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A schedule as the server's "schedule" API sends it: id, creator/updater, content, start and end
 * (milliseconds), alert flag and alertTime (the reminder offset in milliseconds before the start:
 * -1 none, 0 on time, e.g. -900000 a quarter of an hour before), note, location ("loc"), the
 * invited (a JSON object: singleInviteItems, departmentInviteItems, groupInviteItems), attachments
 * (ids of images) and newAttachments (file objects), comment and like counts. Serializable: it is
 * passed in intents ("schedule_data", "editdata") and alarm broadcasts.
 */
public class ScheduleData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String scheduleId;
    private String createById;
    private String updateById;
    private String content;
    private long startAt;
    private long endAt;
    private String note;
    private long createAt;
    private long updateAt;
    private int remind;
    private long remindOffset = -1;
    private String location;
    private String invited;
    private int commentCount;
    private int likeCount;
    private int localId = -1;
    private int inviteStatus;
    private int isInvited;
    private ArrayList<String> attachments = new ArrayList<String>();
    /** newAttachments as the JSON array text the server sent (MyFile is not serializable). */
    private String newAttachmentsJson;

    public ScheduleData() {
    }

    /**
     * remind is the alert flag (any value is turned into 1 when remindOffset is not -1, else 0),
     * remindOffset the alert time in ms relative to the start (-1 for none).
     */
    public ScheduleData(String scheduleId, String createById, String updateById, String content, long startAt,
                        long endAt, String note, long createAt, long updateAt, int remind, long remindOffset,
                        String location, String invited, int commentCount, int likeCount, int localId) {
        this.scheduleId = scheduleId;
        this.createById = createById;
        this.updateById = updateById;
        this.content = content;
        this.startAt = startAt;
        this.endAt = endAt;
        this.note = note;
        this.createAt = createAt;
        this.updateAt = updateAt;
        this.remindOffset = remindOffset;
        this.remind = remindOffset == -1 ? 0 : 1;
        this.location = location;
        this.invited = invited;
        this.commentCount = commentCount;
        this.likeCount = likeCount;
        this.localId = localId;
    }

    /**
     * Reads a schedule object of the server. fromList: an item of the list APIs (attachments may
     * be left out there); the detail/create/edit answers carry everything.
     */
    public static ScheduleData builder(JSONObject json, boolean fromList) {
        ScheduleData data = new ScheduleData();
        if (json == null) {
            return data;
        }
        data.scheduleId = optString(json, "id");
        data.createById = optString(json, "createdById");
        data.updateById = optString(json, "updatedById");
        data.content = optString(json, "content");
        data.startAt = json.optLong("startAt");
        data.endAt = json.optLong("endAt");
        data.note = optString(json, "note");
        data.createAt = json.optLong("createdAt");
        data.updateAt = json.optLong("updatedAt");
        data.remind = json.optInt("alert");
        data.remindOffset = json.has("alertTime") && !json.isNull("alertTime") ? json.optLong("alertTime", -1) : -1;
        if (data.remind == 0) {
            data.remindOffset = -1;
        }
        data.location = optString(json, "loc");
        Object invited = json.opt("invited");
        data.invited = invited == null || invited == JSONObject.NULL ? null : invited.toString();
        data.commentCount = json.optInt("commentCount");
        data.likeCount = json.optInt("likeCount");
        data.inviteStatus = json.optInt("inviteStatus");
        data.isInvited = json.optInt("isInvited");
        JSONArray attachments = json.optJSONArray("attachments");
        if (attachments != null) {
            for (int i = 0; i < attachments.length(); i++) {
                Object item = attachments.opt(i);
                if (item instanceof JSONObject) {
                    String id = ((JSONObject) item).optString("id", null);
                    if (id != null) {
                        data.attachments.add(id);
                    }
                } else if (item != null && item != JSONObject.NULL) {
                    data.attachments.add(item.toString());
                }
            }
        }
        JSONArray files = json.optJSONArray("newAttachments");
        if (files != null) {
            data.newAttachmentsJson = files.toString();
        }
        return data;
    }

    private static String optString(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /**
     * The "invited" object of a create/edit request: users, departments (organizations) and chats
     * (groups) by id, as its JSON text.
     */
    public static String buildInvitedJSONString(ArrayList<String> userIds, ArrayList<String> organizationIds,
                                                ArrayList<String> chatIds) {
        JSONObject json = new JSONObject();
        try {
            json.put("singleInviteItems", toIdArray(userIds));
            json.put("departmentInviteItems", toIdArray(organizationIds));
            json.put("groupInviteItems", toIdArray(chatIds));
        } catch (JSONException e) {
            // keys are constant
        }
        return json.toString();
    }

    private static JSONArray toIdArray(List<String> ids) {
        JSONArray array = new JSONArray();
        if (ids != null) {
            for (String id : ids) {
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                try {
                    array.put(Long.parseLong(id));
                } catch (NumberFormatException e) {
                    array.put(id);
                }
            }
        }
        return array;
    }

    /** The invited as a JSON object for a request (an empty object when there are none). */
    public JSONObject getInvitedJson() {
        if (TextUtils.isEmpty(invited)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(invited);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getScheduleId() {
        return scheduleId;
    }

    /** The server id, as getScheduleId(). */
    public String getId() {
        return scheduleId;
    }

    public String getCreateById() {
        return createById;
    }

    public String getUpdateById() {
        return updateById;
    }

    public String getContent() {
        return content;
    }

    public long getStartAt() {
        return startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public String getNote() {
        return note;
    }

    public long getCreateAt() {
        return createAt;
    }

    /** 1 when there is a reminder, 0 when not. */
    public int getRemind() {
        return remind;
    }

    /** Reminder offset in ms relative to the start; -1 for none. */
    public long getRemindOffset() {
        return remindOffset;
    }

    /** When the reminder fires (ms), or -1 when there is none. */
    public long getRemindAt() {
        return remindOffset == -1 ? -1 : startAt + remindOffset;
    }

    public String getLocation() {
        return location;
    }

    public String getInvited() {
        return invited;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getInviteStatus() {
        return inviteStatus;
    }

    public boolean isInvited() {
        return isInvited == 1;
    }

    /** Ids of the attached images. */
    public List<String> getAttachments() {
        return attachments;
    }

    /** The attached files. */
    public List<MyFile> getNewAttachments() {
        List<MyFile> files = new ArrayList<MyFile>();
        if (TextUtils.isEmpty(newAttachmentsJson)) {
            return files;
        }
        try {
            JSONArray array = new JSONArray(newAttachmentsJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                MyFile file = new MyFile();
                file.setFileid(item.optString("id"));
                file.setFname(item.optString("name"));
                file.setType(item.optString("type"));
                file.setFsize(item.optString("length"));
                file.setFtime(item.optString("createdAt"));
                file.setRemotesrc(item.optString("url"));
                file.setFversion(item.optString("version"));
                files.add(file);
            }
        } catch (JSONException e) {
            // keep what was read
        }
        return files;
    }

    public void setRemindOffset(long remindOffset) {
        this.remindOffset = remindOffset;
        this.remind = remindOffset == -1 ? 0 : 1;
    }

}
