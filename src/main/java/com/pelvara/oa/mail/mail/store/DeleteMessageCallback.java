/*
 * Deletes the messages row with the given id, and leaves the table unchanged when no row matches.
 * Because the id is a long, the concatenation produces a plain numeric literal.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.sqlite.SQLiteDatabase;

// Implements LockableDatabase.DbCallback
class DeleteMessageCallback implements LockableDatabase.DbCallback<Void> {

    DeleteMessageCallback(LocalStore store, long id) {
        this.store = store;
        this.id = id;
    }

    @Override
    public Void doDbWork(final SQLiteDatabase db) {
        db.execSQL("DELETE from messages where id = " + id);
        return null;
    }

    final LocalStore store;
    final long id;
}
