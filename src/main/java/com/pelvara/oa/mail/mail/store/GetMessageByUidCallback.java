/*
 * Finds a message by uid within one remote folder id, limited to rows with status_change = 1, and
 * returns it as a LocalMessage built without a folder. It returns null when no row matches or
 * populating throws a MessagingException.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelvara.oa.mail.mail.MessagingException;

//Implements LockableDatabase.DbCallback
class GetMessageByUidCallback implements LockableDatabase.DbCallback<LocalStore.LocalMessage> {

    GetMessageByUidCallback(LocalStore store, String uid, long remoteFolderId) {
        this.store = store;
        this.uid = uid;
        this.remoteFolderId = remoteFolderId;
    }

    @Override
    public LocalStore.LocalMessage doDbWork(final SQLiteDatabase db) {
        Cursor messageCursor = null;

        try {
            try {
                // The uid is bound, while remoteFolderId is a long concatenated as a numeric
                // literal. GET_MESSAGES_COLS must end with whitespace because "FROM" follows it
                // directly.
                messageCursor = db.rawQuery("SELECT " + LocalStore.GET_MESSAGES_COLS
                                + "FROM messages "
                                + "WHERE uid = ? "
                                + "AND folder_id_remote = " + remoteFolderId + " "
                                + "AND status_change = 1",
                        new String[]{ String.valueOf(uid) });
                // If the uid matches several rows, only the first is read.
                if (!messageCursor.moveToFirst()) return null;

                Log.e("mail", "getMessageByUidAndRemoteFolderId");
                // Unlike the lookup by id, no LocalFolder is created or opened for this message.
                LocalStore.LocalMessage tempMsg = new LocalStore.LocalMessage(store);
                tempMsg.populateFromGetMessageCursor(messageCursor);
                return tempMsg;

            } catch (MessagingException messageException) {
                messageException.printStackTrace();
            }
            return null;
        } finally {
            messageCursor.close();
        }
    }

    final LocalStore store;
    final String uid;
    final long remoteFolderId;
}
