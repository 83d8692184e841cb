/*
 * Reads the name, size and mime type from the attachments table, logs each name, and returns the
 * number of rows the query produced. When the table is empty it returns null instead of a count.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelvara.oa.mail.helper.Utility;

// Implements LockableDatabase.DbCallback
class CountAttachmentsCallback implements LockableDatabase.DbCallback<Integer> {

    CountAttachmentsCallback(LocalStore store) {
        this.store = store;
    }

    @Override
    public Integer doDbWork(final SQLiteDatabase db) {
        Cursor attachmentsCursor = null;

        try {
            // With null selection, grouping and ordering, the query covers every row of
            // attachments in no particular order.
            attachmentsCursor = db.query("attachments", new String[]{ "name", "size", "mime_type" },
                    null, null, null, null, null);
            // db.query调用后返回的cursor的position是默认是-1
            if (!attachmentsCursor.moveToFirst()) return null;

            // Each visited row is copied into a new AttachmentInfo, and its name is logged at
            // error level.
            while (attachmentsCursor.moveToNext()) {
                String tempAttachName = attachmentsCursor.getString(0);
                int tempAttachSize = attachmentsCursor.getInt(1);
                String tempAttachType = attachmentsCursor.getString(2);
                LocalStore.AttachmentInfo tempAttInfo = new LocalStore.AttachmentInfo();
                tempAttInfo.name = tempAttachName;
                tempAttInfo.size = tempAttachSize;
                tempAttInfo.type = tempAttachType;

                Log.e("Attachment name: ", tempAttachName);
            }
            // getCount reports every row in the result regardless of where iteration stopped, so a
            // table of three attachments returns 3.
            return attachmentsCursor.getCount();
        } finally {
            Utility.closeQuietly(attachmentsCursor);
        }
    }

    final LocalStore store;
}
