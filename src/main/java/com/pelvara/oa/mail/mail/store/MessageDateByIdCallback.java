/*
 * Returns the date column of the message with the given id, or null when no such row exists.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// Implements LockableDatabase.DbCallback
class MessageDateByIdCallback implements LockableDatabase.DbCallback<Long> {

    MessageDateByIdCallback(LocalStore store, long messageId) {
        this.store = store;
        this.messageId = messageId;
    }

    @Override
    public Long doDbWork(final SQLiteDatabase db) {
        Cursor messageCursor = null;

        try {
            // The id is selected alongside date, but only index 1, the date, is read.
            messageCursor = db.query("messages", new String[] {"id", "date"}, "id = ?",
                    new String[] {
                            String.valueOf(messageId)
                    }, null, null, null);

            if (!messageCursor.moveToFirst()) return null;

            // Only the first row is read. At most one row matches when the id is unique.
            return messageCursor.getLong(1);
        } finally {
            messageCursor.close();
        }
    }

    final LocalStore store;
    final long messageId;
}
