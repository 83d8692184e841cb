/*
 * Returns the total number of rows in the messages table.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.mail.helper.Utility;

//Implements LockableDatabase.DbCallback
class MessageCountCallback implements LockableDatabase.DbCallback<Integer> {

    MessageCountCallback(LocalStore store) {
        this.store = store;
    }

    @Override
    public Integer doDbWork(final SQLiteDatabase db) {
        Cursor cursor = null;

        try {
            // COUNT(*) without GROUP BY yields exactly one row, so moveToFirst lands on it, and an
            // empty table gives 0.
            cursor = db.rawQuery("SELECT COUNT(*) FROM messages", null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            Utility.closeQuietly(cursor);
        }
    }

    final LocalStore store;
}
