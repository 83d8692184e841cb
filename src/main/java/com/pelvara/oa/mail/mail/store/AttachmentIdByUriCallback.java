/*
 * Looks up the numeric id of the attachment row whose content_uri equals the given URI, and
 * returns -1 when no row matches.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// Implements LockableDatabase.DbCallback
class AttachmentIdByUriCallback implements LockableDatabase.DbCallback<Integer> {

    AttachmentIdByUriCallback(LocalStore store, String uri) {
        this.store = store;
        this.uri = uri;
    }

    @Override
    public Integer doDbWork(final SQLiteDatabase db) {
        Cursor attachmentsCursor = null;

        try {
            attachmentsCursor = db.rawQuery("SELECT id FROM attachments WHERE content_uri = ?",
                    new String[]{ uri });
            // If several rows share the URI, only the first is read. A null cursor and an empty
            // result both give -1.
            return (attachmentsCursor != null && attachmentsCursor.moveToFirst()) ?
                    (attachmentsCursor.getInt(0)) : (-1);
        } finally {
            // Closes the cursor on every path, including a lookup that finds nothing.
            if (attachmentsCursor != null)
                attachmentsCursor.close();
        }
    }

    final LocalStore store;
    final String uri;
}
