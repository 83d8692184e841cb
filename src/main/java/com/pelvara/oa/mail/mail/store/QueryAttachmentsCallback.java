/*
 * Returns an open cursor over every attachments row without closing it, so the caller owns the
 * cursor and must close it. The last projection entry names six columns in one string. The entries
 * are joined with commas, so the cursor has ten columns.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class QueryAttachmentsCallback implements LockableDatabase.DbCallback<Cursor> {

    QueryAttachmentsCallback(LocalStore store) {
        this.store = store;
    }

    @Override
    public Cursor doDbWork(SQLiteDatabase db) {
        Cursor attachmentsCursor = db.query("attachments", new String[] {
                "id",
                "name",
                "size",
                "mime_type",
                "message_id, date, sender_list, preview, subject, content_id"
        }, null, null, null, null, null);
        return attachmentsCursor;
    }

    final LocalStore store;
}
