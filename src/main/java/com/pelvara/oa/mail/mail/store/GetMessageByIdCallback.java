/*
 * Loads one message by row id as a LocalMessage attached to its own folder. The folder id read
 * from the row builds a LocalFolder, which is opened read-write before the message is created and
 * filled from the same cursor row. No matching row, or a MessagingException while opening or
 * populating, gives null.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.MessagingException;

//Implements LockableDatabase.DbCallback
class GetMessageByIdCallback implements LockableDatabase.DbCallback<LocalStore.LocalMessage> {

    GetMessageByIdCallback(LocalStore store, long id) {
        this.store = store;
        this.id = id;
    }

    @Override
    public LocalStore.LocalMessage doDbWork(final SQLiteDatabase db) {
        Cursor messageCursor = null;

        try {
            try {
                messageCursor = db.rawQuery("SELECT " + LocalStore.GET_MESSAGES_COLS
                                + "FROM messages "
                                + "WHERE id = ?",
                        new String[]{ String.valueOf(id) });
                // From the initial position before the first row, moveToNext reaches the first
                // row, so here it acts like moveToFirst.
                if (!messageCursor.moveToNext()) return null;

                // Index 13 is read as the folder id and index 3 as the uid, and both depend on the
                // column order in LocalStore.GET_MESSAGES_COLS.
                int tempFolderId = messageCursor.getInt(13);
                LocalStore.LocalFolder tempFolder = new LocalStore.LocalFolder(store, tempFolderId);
                String tempUid = messageCursor.getString(3);
                tempFolder.open(Folder.OpenMode.READ_WRITE);
                LocalStore.LocalMessage tempMsg = new LocalStore.LocalMessage(store, tempUid, tempFolder);
                Log.e("mail", "getMessageById(final long id)");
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
    final long id;
}
