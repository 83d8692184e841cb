/*
 * Models one chat in the conversation list and moves it between three forms: a database row
 * (builder(Cursor) and change2ContentValues, which must use the same column names), a server JSON
 * object (builder(JSONObject)), and display strings resolved through Contact. updateLastMsg folds
 * in each new ChatMessage. It uses ChatMessage.getText for the preview and createdAt to drop older
 * messages, and sort orders a list for display. Equality and hashing depend only on targetId, so
 * lists and sets treat two entries for the same target as one chat. targetType is filled lazily by
 * getTargetType, while the is* checks read the field directly.
 */
package com.pelvara.app.oa.chat.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.app.oa.chat.util.ChatPreferences;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.wcdb.Cursor;
import com.lanritor.contact.Contact;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class ChatData implements Serializable, Cloneable {
    public String targetId;
    public String targetType;
    public String avatar;
    public String fullname;
    /**
     * 最后一次聊天时间
     */
    public String createdAt;
    /**
     * 未读数
     */
    public String unread;

    /**
     * Compared as a string code by isNormalStatus ("0"), isHiddenStatus ("1") and isDeletedStatus
     * ("3" or "4").
     */
    public String status;
    /**
     * 标记置顶
     */
    public boolean pinned;
    /**
     * 是否接受通知 0不接受通知，1接受通知
     */
    public boolean notify;
    /**
     * 消息状态
     */
    public int lastMsgStatus;
    /**
     * 最后一条消息用户ID
     */
    public long lastMsgSourceId = 0;

    /**
     * 最后一条消息内容
     */
    public String lastMsgContent;
    /**
     * 是否有人@我
     */
    public boolean atMe = false;

    /**
     * Set only by builder(JSONObject), and only when the JSON carries pinned or notify, so a
     * caller can tell a false that was sent from a key that was missing; neither these flags nor
     * atMe are written by change2ContentValues.
     */
    public boolean updatePinned;
    public boolean updateNotify;

    private static final long serialVersionUID = 1237549303946905487L;


    /**
     * Starts the preview empty, which lets updateLastMsg accept the first message even if it is
     * not newer than createdAt.
     */
    public ChatData() {
        lastMsgContent = "";
        lastMsgStatus = 0;
    }

    /**
     * Reads one row by column name, so the row must carry every column listed here.
     */
    public static ChatData builder(Cursor cursor) {
        ChatData data = new ChatData();
        data.targetId = cursor.getString(cursor.getColumnIndex("targetId"));
        data.targetType = cursor.getString(cursor.getColumnIndex("targetType"));
        data.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        data.fullname = cursor.getString(cursor.getColumnIndex("fullname"));
        data.createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
        data.unread = cursor.getString(cursor.getColumnIndex("unread"));
        data.status = cursor.getString(cursor.getColumnIndex("status"));

        // pinned and notify are stored as integers; only 1 maps to true, and any other value
        // leaves the default false.
        int pinned = cursor.getInt(cursor.getColumnIndex("pinned"));
        if (pinned == 1) {
            data.pinned = true;
        }

        int notify = cursor.getInt(cursor.getColumnIndex("notify"));
        if (notify == 1) {
            data.notify = true;
        }

        data.lastMsgStatus = cursor.getInt(cursor.getColumnIndex("lastMsgStatus"));
        data.lastMsgSourceId = cursor.getLong(cursor.getColumnIndex("lastMsgSourceId"));
        data.lastMsgContent = cursor.getString(cursor.getColumnIndex("lastMsgContent"));
        return data;
    }

    /**
     * Writes the same column set that builder(Cursor) reads; pinned and notify go in as booleans
     * and are read back as ints, where only 1 counts as true.
     */
    public static ContentValues change2ContentValues(ChatData data) {
        ContentValues values = new ContentValues();
        values.put("targetId", data.targetId);
        values.put("targetType", data.targetType);
        values.put("avatar", data.avatar);
        values.put("fullname", data.fullname);
        values.put("createdAt", data.createdAt);
        values.put("unread", data.unread);
        values.put("status", data.status);

        values.put("lastMsgStatus", data.lastMsgStatus);
        values.put("lastMsgSourceId", data.lastMsgSourceId);
        values.put("lastMsgContent", data.lastMsgContent);
        values.put("pinned", data.pinned);
        values.put("notify", data.notify);
        return values;
    }

    /**
     * Sorts in place: pinned chats first, then within the same pinned state chats with draft text,
     * then newest createdAt first. For example, two unpinned chats where A has a draft and
     * createdAt 100 and B has none and createdAt 200 give the order A, B.
     */
    public static void sort(List<ChatData> chatlist) {
        try {
            // The property is set for the whole process and is not restored afterwards.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(chatlist, new Comparator<ChatData>() {
                @Override
                public int compare(ChatData o1, ChatData o2) {
                    // Nulls order before any real entry, so they end up at the top of the list.
                    if (o1 == null && o2 == null)
                        return 0;
                    if (o1 == null)
                        return -1;
                    if (o2 == null)
                        return 1;
                    if (o1.pinned == o2.pinned) {
                        // Drafts are read from ChatPreferences on every comparison, so a chat with
                        // unsent edit text sorts above one without, but only within the same
                        // pinned group.
                        String chatEdit1 = ChatPreferences.getChatEdit(o1.targetId);
                        String chatEdit2 = ChatPreferences.getChatEdit(o2.targetId);
                        if (TextUtils.isEmpty(chatEdit1) == TextUtils.isEmpty(chatEdit2)) { // 编辑信息
                            long time1 = StringUtils.toLong(o1.createdAt);
                            long time2 = StringUtils.toLong(o2.createdAt);
                            if (time1 == time2)
                                return 0;
                            // Larger createdAt comes first; comparing times 200 and 100 returns
                            // -1, placing 200 ahead.
                            return time1 < time2 ? 1 : -1;
                        } else {
                            return TextUtils.isEmpty(chatEdit1) ? 1 : -1;
                        }
                    } else {
                        return o1.pinned ? -1 : 1;
                    }
                }
            });
        } catch (Exception e) {
            // Any exception thrown while sorting is logged and swallowed, and the list is left in
            // whatever order the sort reached.
            PelvaraLog.error("ChatData", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (Exception e) {
        }
        return o;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (!(o instanceof ChatData))
            return false;

        ChatData that = (ChatData) o;
        return !(TextUtils.isEmpty(targetId) || TextUtils.isEmpty(that.targetId)) && targetId.equals(that.targetId);
    }

    @Override
    public int hashCode() {
        return TextUtils.isEmpty(targetId) ? 0 : targetId.hashCode();
    }

    /**
     * Prefers the avatar Contact has for targetId and falls back to the stored one, returning ""
     * rather than null when both are empty.
     */
    public String getAvatar() {
        Contact contact = Contact.fromId(targetId);
        String url = contact.getAvatar();
        if (!TextUtils.isEmpty(url))
            return url;
        else {
            if (!TextUtils.isEmpty(this.avatar))
                return this.avatar;
        }
        return "";
    }

    /**
     * Same preference order as getAvatar, then a type label; isDepartment is tested before isGroup
     * because a target type of "11" satisfies both.
     */
    public String getFullname() {
        Contact contact = Contact.fromId(targetId);
        if (!TextUtils.isEmpty(contact.getFullName()))
            return contact.getFullName();
        else {
            if (!TextUtils.isEmpty(fullname))
                return fullname;
        }
        if (isDepartment())
            return "部门";
        if (isGroup())
            return "群聊";
        if (isWeimi())
            return "微秘";
        return "聊天";
    }

    /**
     * The sender's name is prefixed only when lastMsgSourceId is set (updateLastMsg sets it for
     * others' messages in groups) and Contact knows the name. When notify is false the unread
     * count is prefixed as well. For example, content "hi", unread "3", a known sender and notify
     * false give "[3条]<name>: hi". An unread count of 0 or less adds nothing.
     */
    public String getLastMsg() {
        String lastContent = this.lastMsgContent;
        if (0 != this.lastMsgSourceId) {
            Contact contact = Contact.fromId(lastMsgSourceId);
            String sourceName = contact.getFullName();
            if (!TextUtils.isEmpty(sourceName)) {
                lastContent = sourceName + ": " + this.lastMsgContent;
            }
        }
        if (!notify) {
            int unreadCount = StringUtils.toInt(unread);
            if (unreadCount > 0) {
                lastContent = "[" + unreadCount + "条]" + lastContent;
            }
        }
        return lastContent;
    }

    /**
     * Caches the derived type in the field, so isGroup, isUserType and the other checks, which
     * read targetType directly, see the derived value only after this getter has run once.
     */
    public String getTargetType() {
        if (!TextUtils.isEmpty(targetType))
            return targetType;
        Contact contact = Contact.fromId(targetId);
        if (contact.isUser())
            targetType = "2";
        else if (contact.isDepart())
            targetType = "11";
        else targetType = "1";
        return targetType;
    }

    public boolean isDeletedStatus() {
        return "3".equals(status) || "4".equals(status);
    }

    public boolean isDepartment() {
        return "11".equals(targetType);
    }

    public boolean isGroup() {
        return "1".equals(targetType) || "11".equals(targetType);
    }

    public boolean isHiddenStatus() {
        return "1".equals(status);
    }

    public boolean isNormalStatus() {
        return "0".equals(status);
    }

    public boolean isUserType() {
        return "2".equals(targetType);
    }

    public boolean isWeimi() {
        return "7".equals(targetType);
    }

    /**
     * Ignores a message that is not newer than the stored createdAt when a preview already exists,
     * unless atMe is passed; atMe only bypasses this check and is not stored. Otherwise the
     * preview becomes the trimmed ChatMessage.getText cut to 40 characters (a 55-character text
     * keeps its first 40), and createdAt and lastMsgStatus are taken from the message.
     */
    public void updateLastMsg(ChatMessage message, String userId, boolean atMe) {
        if (null == message)
            return;
        long lastTime = StringUtils.toLong(this.createdAt);
        long msgTime = StringUtils.toLong(message.createdAt);
        if (!atMe && msgTime <= lastTime && !TextUtils.isEmpty(lastMsgContent))
            return;
        String content = message.getText().trim();
        final int LayCount = 40;
        if (content.length() > LayCount)
            content = content.substring(0, LayCount);
        this.lastMsgContent = content;
        // Reset first so an earlier sender never survives. The sender id is kept only for group
        // chats, only for messages not sent by userId, and not for system reminders or revokes;
        // getLastMsg uses it to decide on a name prefix.
        this.lastMsgSourceId = 0;
        if (isGroup() && !userId.equals(message.sourceId) && !message.isSystemStyle()) {
            this.lastMsgSourceId = StringUtils.toLong(message.sourceId);
        }
        this.createdAt = message.createdAt;
        this.lastMsgStatus = message.sendStatus;
    }

    /**
     * Returns null for a null object. Name and avatar come from sourceUser when targetId is the
     * current user and from targetUser otherwise, so the stored name is that of the other side.
     */
    public static ChatData builder(JSONObject jsonObject) {
        if (null == jsonObject)
            return null;
        ChatData data = new ChatData();
        data.targetId = JSONUtils.getString(jsonObject, "targetId");
        data.targetType = JSONUtils.getString(jsonObject, "targetType");
        if (Account.getInstance().isCurrentUserId(data.targetId)) {
            data.fullname = JsonHelp.getString(jsonObject, "sourceUser/fullname");
            data.avatar = JsonHelp.getString(jsonObject, "sourceUser/avatar");
        } else {
            data.fullname = JsonHelp.getString(jsonObject, "targetUser/fullname");
            data.avatar = JsonHelp.getString(jsonObject, "targetUser/avatar");
        }
        data.createdAt = JSONUtils.getString(jsonObject, "createdAt");
        data.unread = JSONUtils.getString(jsonObject, "unread");
        data.status = JSONUtils.getString(jsonObject, "status");
        if (jsonObject.has("pinned")) {
            data.pinned = JSONUtils.getBoolean(jsonObject, "pinned");
            data.updatePinned = true;
        }
        if (jsonObject.has("notify")) {
            data.notify = JSONUtils.getBoolean(jsonObject, "notify");
            data.updateNotify = true;
        }
        return data;
    }
}
