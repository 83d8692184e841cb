/*
 * Maps a chat_version row between a database cursor and ContentValues using the columns "key" and
 * "version".
 */
package com.pelvara.app.oa.chat.model;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

/**
 * One row of chat_version: the last version a sync got for a key.
 */
public class ChatVersion {
    public String key;
    public String version;

    /**
     * Looks columns up by name, so the cursor must include both "key" and "version".
     */
    public static ChatVersion builder(Cursor cursor) {
        ChatVersion chatVersion = new ChatVersion();
        chatVersion.key = cursor.getString(cursor.getColumnIndex("key"));
        chatVersion.version = cursor.getString(cursor.getColumnIndex("version"));
        return chatVersion;
    }

    /**
     * Uses the same column names that builder reads, so a write followed by a read gives back both
     * fields.
     */
    public static ContentValues change2ContentValues(ChatVersion chatVersion) {
        ContentValues values = new ContentValues();
        values.put("key", chatVersion.key);
        values.put("version", chatVersion.version);
        return values;
    }
}
