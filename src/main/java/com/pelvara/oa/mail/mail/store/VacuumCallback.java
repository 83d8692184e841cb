/*
 * Runs SQLite VACUUM, which rebuilds the database file to reclaim unused space, and returns
 * nothing. SQLite rejects VACUUM inside an open transaction.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.sqlite.SQLiteDatabase;

// Implements LockableDatabase.DbCallback
class VacuumCallback implements LockableDatabase.DbCallback<Void> {

    VacuumCallback(LocalStore store) {
        this.store = store;
    }

    @Override
    public Void doDbWork(final SQLiteDatabase db) {
        db.execSQL("VACUUM");
        return null;
    }

    final LocalStore store;
}
