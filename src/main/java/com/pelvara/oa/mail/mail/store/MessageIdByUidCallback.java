/*
 * Returns the row id of a message with the given uid, or 0 when none matches.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

//Implements LockableDatabase.DbCallback
class MessageIdByUidCallback implements LockableDatabase.DbCallback<Long> {

    MessageIdByUidCallback(LocalStore store, String uid) {
        this.store = store;
        this.uid = uid;
    }

    @Override
    public Long doDbWork(final SQLiteDatabase db) {
        // The query runs before the try block, so if it throws, the finally block does not run.
        Cursor messageCursor = db.query("messages",
                new String[] {"id", "uid"}, "uid = ?",
                new String[] {
                        String.valueOf(uid)
                }, null, null, null);

        try {
            // Here 0 marks "not found", unlike the -1 used by the folder and attachment id
            // lookups. When several messages share a uid, the first row returned wins.
            if (!messageCursor.moveToFirst()) return 0L;

            return messageCursor.getLong(0);
        } finally {
            messageCursor.close();
        }
    }

    final LocalStore store;
    final String uid;
}
