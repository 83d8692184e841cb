/*
 * Gives out one open helper at a time, keyed by the user id read on every call, so callers should
 * go through get() each time and not keep an old helper or database. When the user changes, the
 * old helper is closed and the file for the new user is opened. The schema is built on first open.
 * On any version change it is dropped and rebuilt, and the stored rows are lost.
 */
package com.pelvara.oa.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.pelvara.oa.AppSettings;
import com.pelvara.oa.PelvaraOAApplication;

/**
 * The chat store of the signed-in user (databases/chat_&lt;uid&gt;.db): the conversation list
 * (table chats, one row per target) and the messages (table messages). Reopened when the user
 * changes.
 */
final class ChatDatabase extends SQLiteOpenHelper {

    static final String TABLE_CHATS = "chats";
    static final String TABLE_MESSAGES = "messages";
    private static final int VERSION = 1;

    private static ChatDatabase instance;
    private static String instanceUser;

    private ChatDatabase(Context context, String name) {
        super(context, name, null, VERSION);
    }

    /** The store of the current user (a shared "chat_0.db" when nobody is signed in). */
    static synchronized ChatDatabase get() {
        Context context = PelvaraOAApplication.getContext();
        String uid = AppSettings.getUserId(context);
        if (TextUtils.isEmpty(uid)) {
            uid = "0";
        }
        // instanceUser is null before the first open, so this test also covers the first call; an
        // unchanged uid returns the same helper.
        if (instance == null || !uid.equals(instanceUser)) {
            if (instance != null) {
                // Closing the helper also closes a database a caller got from it earlier, so such
                // a handle can no longer be used after a user switch.
                instance.close();
            }
            instance = new ChatDatabase(context, "chat_" + uid + ".db");
            instanceUser = uid;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // target_id is the primary key, which keeps ChatDataManager's update-then-insert to one
        // row per conversation; notify defaults to 1 so a new row notifies.
        db.execSQL("CREATE TABLE " + TABLE_CHATS + " (target_id TEXT PRIMARY KEY, target_type TEXT, avatar TEXT,"
                + " fullname TEXT, created_at TEXT, unread INTEGER DEFAULT 0, last_msg_status INTEGER DEFAULT 0,"
                + " last_msg_content TEXT, status TEXT, pinned INTEGER DEFAULT 0, notify INTEGER DEFAULT 1,"
                + " at_me INTEGER DEFAULT 0)");
        // uuid as primary key lets MessageDao replace a row by uuid; created_at is INTEGER so the
        // page order is numeric, not textual.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (uuid TEXT PRIMARY KEY, id TEXT, chat_id TEXT, source_id TEXT,"
                + " source_name TEXT, source_type TEXT, target_id TEXT, target_type TEXT, author_url TEXT,"
                + " content_type TEXT, content TEXT, created_at INTEGER, version TEXT, send_status INTEGER DEFAULT 0,"
                + " message_status INTEGER DEFAULT 0)");
        // Serves getMessages, which filters by chat_id and orders by created_at.
        db.execSQL("CREATE INDEX messages_chat ON " + TABLE_MESSAGES + " (chat_id, created_at)");
        db.execSQL("CREATE INDEX messages_id ON " + TABLE_MESSAGES + " (id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any VERSION change lands here and wipes every conversation and message of that user's
        // file.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
    }
}
