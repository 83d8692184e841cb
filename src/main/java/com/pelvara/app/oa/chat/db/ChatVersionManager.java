/*
 * Stores one version string per key in the chat_version table, behind a lazily built singleton
 * like the other chat DAO managers. saveVersion writes a key through replace, and the getters
 * return the stored version or a fallback.
 */
package com.pelvara.app.oa.chat.db;

import android.content.ContentValues;

import com.pelvara.app.oa.chat.model.ChatVersion;
import com.tencent.wcdb.Cursor;

public class ChatVersionManager extends ChatDaoManager<ChatVersion> {
    /**
     * unInit clears this so the next getInstance builds a new manager.
     */
    private volatile static ChatVersionManager instance;

    private ChatVersionManager() {
    }

    public static ChatVersionManager getInstance() {
        if (instance == null) {
            synchronized (ChatVersionManager.class) {
                if (instance == null) {
                    instance = new ChatVersionManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void unInit() {
        instance = null;
    }

    @Override
    public String getTableName() {
        return "chat_version";
    }

    @Override
    public ChatVersion parseCursorToBean(Cursor cursor) {
        return ChatVersion.builder(cursor);
    }

    @Override
    public ContentValues getContentValues(ChatVersion version) {
        return ChatVersion.change2ContentValues(version);
    }

    //###################################方法############################
    public void saveVersion(String key, String version) {
        ChatVersion chatVersion = new ChatVersion();
        chatVersion.key = key;
        chatVersion.version = version;
        replace(chatVersion);
    }

    public String getVersion(String key) {
        return getVersionOrDefault(key, "0");
    }

    public String getVersionOrDefault(String key, String defaultValue) {
        // A null key returns the fallback without querying; getVersion passes "0" as that
        // fallback, which is also returned when the key has no row.
        if (key == null) return defaultValue;
        ChatVersion chatVersion = queryOne("key=?", new String[]{key});
        return (chatVersion != null) ? chatVersion.version : defaultValue;
    }

}
