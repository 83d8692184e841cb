package com.pelvara.oa.chat;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.pelvara.oa.AppSettings;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list of the signed-in user (one {@link ChatData} per target: a user, "2", or a
 * group, "1"/"11"), stored in the chat database. Changes broadcast
 * {@link #ACTION_REFRESH_CHAT_LIST} so the list screen reloads.
 */
public class ChatDataManager {

    /** Broadcast after the conversation list changed. */
    public static final String ACTION_REFRESH_CHAT_LIST = "com.pelvara.oa.action.refreshchatlist";

    private static ChatDataManager instance;

    public static synchronized ChatDataManager getInstance() {
        if (instance == null) {
            instance = new ChatDataManager();
        }
        return instance;
    }

    private ChatDataManager() {
    }

    /** Build.VERSION.SDK_INT. */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** Build.VERSION.SDK_INT, as getSdkVersion() (the name some screens use). */
    @Deprecated
    public static int getCount() {
        return Build.VERSION.SDK_INT;
    }

    private static SQLiteDatabase db() {
        return ChatDatabase.get().getWritableDatabase();
    }

    static void notifyChanged() {
        Context context = PelvaraOAApplication.getContext();
        if (context != null) {
            context.sendBroadcast(new Intent(ACTION_REFRESH_CHAT_LIST).setPackage(context.getPackageName()));
        }
    }

    // ---- reading ----

    /** Every conversation, pinned ones first, then the newest first. */
    public List<ChatData> getAllChatData() {
        List<ChatData> list = new ArrayList<ChatData>();
        Cursor cursor = db().query(ChatDatabase.TABLE_CHATS, null, null, null, null, null,
                "pinned DESC, CAST(created_at AS INTEGER) DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The conversation with a target, or null. */
    public ChatData getChatData(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return null;
        }
        Cursor cursor = db().query(ChatDatabase.TABLE_CHATS, null, "target_id = ?", new String[]{targetId},
                null, null, null);
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public ChatData getChatDataById(String targetId) {
        return getChatData(targetId);
    }

    public ChatData findById(String targetId) {
        return getChatData(targetId);
    }

    /** Sum of the unread counts of the conversations that notify. */
    public int getTotalUnread() {
        Cursor cursor = db().rawQuery("SELECT SUM(unread) FROM " + ChatDatabase.TABLE_CHATS + " WHERE notify = 1", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Number of conversations. */
    public int getChatCount() {
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + ChatDatabase.TABLE_CHATS, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static ChatData read(Cursor c) {
        ChatData data = new ChatData();
        data.targetId = c.getString(c.getColumnIndex("target_id"));
        data.targetType = c.getString(c.getColumnIndex("target_type"));
        data.avatar = c.getString(c.getColumnIndex("avatar"));
        data.fullname = c.getString(c.getColumnIndex("fullname"));
        data.createdAt = c.getString(c.getColumnIndex("created_at"));
        data.unread = String.valueOf(c.getInt(c.getColumnIndex("unread")));
        data.lastMsgStatus = c.getInt(c.getColumnIndex("last_msg_status"));
        data.lastMsgContent = c.getString(c.getColumnIndex("last_msg_content"));
        data.status = c.getString(c.getColumnIndex("status"));
        data.pinned = c.getInt(c.getColumnIndex("pinned")) == 1;
        data.notify = c.getInt(c.getColumnIndex("notify")) == 1;
        data.atMe = c.getInt(c.getColumnIndex("at_me")) == 1;
        return data;
    }

    // ---- writing ----

    /**
     * Adds or updates a conversation. pinned and notify are written only when updatePinned /
     * updateNotify say the server sent them (a new row gets unpinned and notifying otherwise);
     * null fields keep the stored value.
     */
    public void saveChatData(ChatData data) {
        saveQuietly(data);
        notifyChanged();
    }

    /** As saveChatData for a whole list, in one transaction, with one broadcast. */
    public void saveChatDataList(List<ChatData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (ChatData data : list) {
                saveQuietly(data);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChanged();
    }

    private void saveQuietly(ChatData data) {
        if (data == null || TextUtils.isEmpty(data.targetId)) {
            return;
        }
        ContentValues values = new ContentValues();
        putIfSet(values, "target_type", data.targetType);
        putIfSet(values, "avatar", data.avatar);
        putIfSet(values, "fullname", data.fullname);
        putIfSet(values, "created_at", data.createdAt);
        putIfSet(values, "last_msg_content", data.lastMsgContent);
        putIfSet(values, "status", data.status);
        if (data.unread != null) {
            values.put("unread", parseInt(data.unread));
        }
        values.put("last_msg_status", data.lastMsgStatus);
        values.put("at_me", data.atMe ? 1 : 0);
        if (data.updatePinned) {
            values.put("pinned", data.pinned ? 1 : 0);
        }
        if (data.updateNotify) {
            values.put("notify", data.notify ? 1 : 0);
        }
        SQLiteDatabase db = db();
        int rows = db.update(ChatDatabase.TABLE_CHATS, values, "target_id = ?", new String[]{data.targetId});
        if (rows == 0) {
            values.put("target_id", data.targetId);
            db.insert(ChatDatabase.TABLE_CHATS, null, values);
        }
    }

    private static void putIfSet(ContentValues values, String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Sets a conversation's pinned and notify switches (after the server accepted them). */
    public void updateSettings(String targetId, boolean pinned, boolean notify) {
        ContentValues values = new ContentValues();
        values.put("pinned", pinned ? 1 : 0);
        values.put("notify", notify ? 1 : 0);
        db().update(ChatDatabase.TABLE_CHATS, values, "target_id = ?", new String[]{targetId});
        notifyChanged();
    }

    /** Marks a conversation read (unread 0, no @-mention). */
    public void resetUnread(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        values.put("at_me", 0);
        db().update(ChatDatabase.TABLE_CHATS, values, "target_id = ?", new String[]{targetId});
        notifyChanged();
    }

    /** Removes a conversation and its messages. */
    public void deleteChatData(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        db().delete(ChatDatabase.TABLE_CHATS, "target_id = ?", new String[]{targetId});
        MessageDao.getInstance().deleteMessages(targetId);
        notifyChanged();
    }

    /**
     * A message was sent or received: its conversation shows it as the last one (created if new)
     * and, for an incoming message when countUnread, one more unread.
     */
    public void onMessage(ChatMessage message, boolean countUnread) {
        if (message == null) {
            return;
        }
        String chatId = MessageDao.chatIdOf(message);
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        ChatData data = getChatData(chatId);
        boolean isNew = data == null;
        if (isNew) {
            data = new ChatData();
            data.targetId = chatId;
            data.targetType = message.targetType;
            data.notify = true;
            data.updateNotify = true;
            if (!MessageDao.isGroup(message.targetType)) {
                data.fullname = message.sourceName;
                data.avatar = message.authorUrl;
            }
        }
        data.createdAt = message.createdAt;
        data.lastMsgContent = lastText(message);
        data.lastMsgStatus = message.sendStatus;
        int unread = isNew ? 0 : parseInt(data.unread == null ? "0" : data.unread);
        if (countUnread) {
            unread++;
        }
        data.unread = String.valueOf(unread);
        saveChatData(data);
    }

    private static String lastText(ChatMessage message) {
        if (message.chatContent != null && message.chatContent.text != null) {
            return message.chatContent.text;
        }
        return message.content;
    }

    /** Forgets every conversation of the signed-in user. */
    public void clear() {
        db().delete(ChatDatabase.TABLE_CHATS, null, null);
        notifyChanged();
    }

    /** The signed-in user's id ("" when none). */
    static String me() {
        String id = AppSettings.getUserId(PelvaraOAApplication.getContext());
        return id == null ? "" : id;
    }
}
