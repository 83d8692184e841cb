/*
 * Reads and writes the messages table of whichever user is signed in when each call is made.
 * saveMessage fills in a uuid and the conversation id before writing the row. It can also pass the
 * message to ChatDataManager.onMessage so the conversation list shows it. saveMessages wraps many
 * saves in one transaction and skips that step. Reads rebuild ChatMessage objects from rows,
 * turning the stored numeric time back into text and parsing the content again.
 */
package com.pelvara.oa.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelvara.oa.model.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat messages of the signed-in user, stored in the chat database by uuid. A message belongs
 * to the conversation {@link #chatIdOf(ChatMessage)}: the group for a group message ("1"/"11"),
 * otherwise the other person. sendStatus: 0 sent/received, 1 sending, 2 failed.
 */
public class MessageDao {

    public static final int STATUS_DONE = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_FAILED = 2;

    private static MessageDao instance;

    public static synchronized MessageDao getInstance() {
        if (instance == null) {
            instance = new MessageDao();
        }
        return instance;
    }

    private MessageDao() {
    }

    /**
     * Fetched on every call, not cached, because ChatDatabase.get() swaps the file when the user
     * changes.
     */
    private static SQLiteDatabase db() {
        return ChatDatabase.get().getWritableDatabase();
    }

    /**
     * Any other value, null included, counts as a one-to-one chat.
     */
    static boolean isGroup(String targetType) {
        return "1".equals(targetType) || "11".equals(targetType);
    }

    /** The conversation a message belongs to: its group, or the person who is not me. */
    public static String chatIdOf(ChatMessage message) {
        if (message == null) {
            return null;
        }
        // A chatId already set wins, so a message read back from the table and saved again stays
        // in its conversation.
        if (!TextUtils.isEmpty(message.chatId)) {
            return message.chatId;
        }
        if (isGroup(message.targetType)) {
            return message.targetId;
        }
        // Example with me "42": from "42" to "7" fails the test and returns targetId "7"; from "7"
        // to "42" returns "7"; an empty sourceId also falls through to targetId.
        String me = ChatDataManager.me();
        if (!TextUtils.isEmpty(message.sourceId) && !message.sourceId.equals(me)) {
            return message.sourceId;
        }
        return message.targetId;
    }

    /**
     * Stores (or replaces, by uuid) a message. updateChat: its conversation shows it as the last
     * message too (without counting it unread).
     */
    public void saveMessage(ChatMessage message, boolean updateChat) {
        if (message == null) {
            return;
        }
        // The server id is reused as uuid when there is one, so saving the same server message
        // twice replaces the row instead of adding one. Otherwise a random uuid is written back to
        // the object, and saving that object again reuses it.
        if (TextUtils.isEmpty(message.uuid)) {
            message.uuid = !TextUtils.isEmpty(message.id) ? message.id : java.util.UUID.randomUUID().toString();
        }
        // Stored on the object too, so the caller and onMessage see the same conversation id as
        // the row.
        message.chatId = chatIdOf(message);
        ContentValues values = new ContentValues();
        values.put("uuid", message.uuid);
        values.put("id", message.id);
        values.put("chat_id", message.chatId);
        values.put("source_id", message.sourceId);
        values.put("source_name", message.sourceName);
        values.put("source_type", message.sourceType);
        values.put("target_id", message.targetId);
        values.put("target_type", message.targetType);
        values.put("author_url", message.authorUrl);
        values.put("content_type", message.contentType);
        values.put("content", message.content);
        // An empty or non-numeric time, e.g. "abc", becomes the current time, so the row still
        // sorts near the newest.
        values.put("created_at", parseLong(message.createdAt));
        values.put("version", message.version);
        values.put("send_status", message.sendStatus);
        values.put("message_status", message.messageStatus);
        // A row with the same uuid is replaced as a whole; every column is written here, so no old
        // value survives.
        db().insertWithOnConflict(ChatDatabase.TABLE_MESSAGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (updateChat) {
            // countUnread is false, so a new conversation starts with unread 0 and an existing one
            // keeps its count.
            ChatDataManager.getInstance().onMessage(message, false);
        }
    }

    /** Stores a list of messages (e.g. a sync) in one transaction, without touching the conversations. */
    public void saveMessages(List<ChatMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        // Each saveMessage gets the database again through db(), which is the same handle while
        // the user is unchanged, so all the rows share this transaction.
        db.beginTransaction();
        try {
            for (ChatMessage message : messages) {
                saveMessage(message, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Sets the send status of a message (and the server id, when given). */
    public void updateSendStatus(String uuid, int sendStatus, String serverId) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("send_status", sendStatus);
        // An empty serverId leaves the stored id as it was.
        if (!TextUtils.isEmpty(serverId)) {
            values.put("id", serverId);
        }
        db().update(ChatDatabase.TABLE_MESSAGES, values, "uuid = ?", new String[]{uuid});
    }

    /** Deletes a message by its id or uuid. */
    public void deleteMessage(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        db().delete(ChatDatabase.TABLE_MESSAGES, "id = ? OR uuid = ?", new String[]{id, id});
    }

    /** Deletes every message of a conversation. */
    public void deleteMessages(String chatId) {
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        db().delete(ChatDatabase.TABLE_MESSAGES, "chat_id = ?", new String[]{chatId});
    }

    public ChatMessage getMessage(String uuid) {
        // The string may be a uuid or a server id; the first matching row is returned, or null
        // when none matches.
        Cursor cursor = db().query(ChatDatabase.TABLE_MESSAGES, null, "uuid = ? OR id = ?", new String[]{uuid, uuid},
                null, null, null);
        try {
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A page of a conversation's messages in time order: skipping the newest startIndex, the
     * pageSize before them (startIndex 0, pageSize 20: the last 20).
     */
    public List<ChatMessage> getMessages(String chatId, int startIndex, int pageSize) {
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        if (TextUtils.isEmpty(chatId)) {
            return list;
        }
        // The limit is "offset,count". Example: startIndex 20, pageSize 20 gives "20,20", the 21st
        // to 40th newest. A negative startIndex becomes 0, and a pageSize below 1 becomes 1.
        Cursor cursor = db().query(ChatDatabase.TABLE_MESSAGES, null, "chat_id = ?", new String[]{chatId},
                null, null, "created_at DESC", Math.max(0, startIndex) + "," + Math.max(1, pageSize));
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        // The query returned the newest first; reversing puts the page in time order, oldest
        // first.
        Collections.reverse(list);
        return list;
    }

    public int getCount(String chatId) {
        // Returns 0 when the conversation has no rows.
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + ChatDatabase.TABLE_MESSAGES + " WHERE chat_id = ?",
                new String[]{chatId});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Forgets every message of the signed-in user. */
    public void clear() {
        // Only messages are deleted; the conversation rows are removed separately by
        // ChatDataManager.clear().
        db().delete(ChatDatabase.TABLE_MESSAGES, null, null);
    }

    private static ChatMessage read(Cursor c) {
        ChatMessage message = new ChatMessage();
        message.uuid = c.getString(c.getColumnIndex("uuid"));
        message.id = c.getString(c.getColumnIndex("id"));
        message.chatId = c.getString(c.getColumnIndex("chat_id"));
        message.sourceId = c.getString(c.getColumnIndex("source_id"));
        message.sourceName = c.getString(c.getColumnIndex("source_name"));
        message.sourceType = c.getString(c.getColumnIndex("source_type"));
        message.targetId = c.getString(c.getColumnIndex("target_id"));
        message.targetType = c.getString(c.getColumnIndex("target_type"));
        message.authorUrl = c.getString(c.getColumnIndex("author_url"));
        message.contentType = c.getString(c.getColumnIndex("content_type"));
        message.content = c.getString(c.getColumnIndex("content"));
        // The stored number is turned back into its decimal text, the form that saveMessage
        // parses.
        message.createdAt = String.valueOf(c.getLong(c.getColumnIndex("created_at")));
        message.version = c.getString(c.getColumnIndex("version"));
        message.sendStatus = c.getInt(c.getColumnIndex("send_status"));
        message.messageStatus = c.getInt(c.getColumnIndex("message_status"));
        // Rebuilds the parsed content and its text, which ChatDataManager.lastText prefers over
        // the raw content.
        message.chatContent = message.getContentObj(message.content);
        ChatMessage.buildChatContentText(message);
        return message;
    }

    private static long parseLong(String text) {
        if (TextUtils.isEmpty(text)) {
            // Same current-time fallback as a non-numeric value, so an empty time is never stored
            // as 0.
            return System.currentTimeMillis();
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return System.currentTimeMillis();
        }
    }
}
