/*
 * Returns the message_id text of a message with the given uid, or the string "0" when none
 * matches.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

//Implements LockableDatabase.DbCallback
class MessageIdStringByUidCallback implements LockableDatabase.DbCallback<String> {

    MessageIdStringByUidCallback(LocalStore store, String uid) {
        this.store = store;
        this.uid = uid;
    }

    @Override
    public String doDbWork(final SQLiteDatabase db) {
        // The uid is bound directly here, whereas the other uid lookups wrap it in String.valueOf.
        Cursor messageCursor = db.query("messages",
                new String[] {"message_id", "uid"}, "uid = ?",
                new String[] {uid}, null, null, null);

        try {
            // The string "0" marks "not found", matching MessageUidByIdCallback. When several rows
            // share the uid, the first row wins.
            if (!messageCursor.moveToFirst()) return "0";

            return messageCursor.getString(0);
        } finally {
            messageCursor.close();
        }
    }

    final LocalStore store;
    final String uid;
}
