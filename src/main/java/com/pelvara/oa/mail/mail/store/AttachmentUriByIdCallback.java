/*
 * Maps an attachment id to its stored content_uri, or to null when no attachment row has that id.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

//  Implements LockableDatabase.DbCallback
class AttachmentUriByIdCallback implements LockableDatabase.DbCallback<String> {

    AttachmentUriByIdCallback(LocalStore store, long id) {
        this.store = store;
        this.id = id;
    }

    @Override
    public String doDbWork(final SQLiteDatabase db) {
        String uri = null;
        Cursor attachmentsCursor = null;

        try {
            // The long id is bound as text through String.valueOf and compared with the id column.
            attachmentsCursor = db.rawQuery("SELECT content_uri FROM attachments WHERE id = ?",
                    new String[]{ String.valueOf(id) });
            // A null cursor and an empty result both leave uri null, and that is what the caller
            // receives.
            if (attachmentsCursor == null) return uri;
            if (!attachmentsCursor.moveToFirst()) return uri;
            uri = attachmentsCursor.getString(0);
            return uri;
        } finally {
            if (attachmentsCursor != null)
                attachmentsCursor.close();
        }
    }

    final LocalStore store;
    final long id;
}
