/*
 * Inserts a messages row marked deleted for the given uid, sets folder_id and folder_id_remote to
 * the same folder id, and sets status_change to 1. The uid argument to db.insert is the
 * null-column hack, which applies only to empty values, and these values always hold five entries.
 */
package com.pelvara.oa.mail.mail.store;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

// Implements LockableDatabase.DbCallback
class InsertDeletedMessageCallback implements LockableDatabase.DbCallback<Void> {

    InsertDeletedMessageCallback(LocalStore store, String uid, long folderId) {
        this.store = store;
        this.uid = uid;
        this.folderId = folderId;
    }

    @Override
    public Void doDbWork(final SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("deleted", 1);
        cv.put("folder_id", folderId);
        cv.put("folder_id_remote", folderId);
        cv.put("status_change", 1);
        db.insert("messages", "uid", cv);
        return null;
    }

    final LocalStore store;
    final String uid;
    final long folderId;
}
