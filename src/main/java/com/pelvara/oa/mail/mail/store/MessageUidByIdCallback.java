/*
 * Returns the uid of the message with the given id, or the string "0" when no row has that id.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

//Implements LockableDatabase.DbCallback
class MessageUidByIdCallback implements LockableDatabase.DbCallback<String> {

    MessageUidByIdCallback(LocalStore store, long id) {
        this.store = store;
        this.id = id;
    }

    @Override
    public String doDbWork(final SQLiteDatabase db) {
        // Column 0 is the id and column 1 is the uid, and only index 1 is returned.
        Cursor messageCursor = db.query("messages",
                new String[]{"id", "uid"}, "id = ?",
                new String[]{
                        String.valueOf(id)
                }, null, null, null);

        try {
            if (!messageCursor.moveToFirst()) return "0";

            return messageCursor.getString(1);
        } finally {
            messageCursor.close();
        }
    }

    final LocalStore store;
    final long id;
}
