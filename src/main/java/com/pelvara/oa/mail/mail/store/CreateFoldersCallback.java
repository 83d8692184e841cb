/*
 * Inserts one folders row for each LocalFolder in the given list, after deriving that folder's
 * preferences. Folders the account treats as special go into the top group with first-class
 * display. Other folders keep the PreferencesHolder defaults. Each folder is refreshed with the
 * chosen preferences before its row is written, and every row gets the same visible limit and
 * remote_exit set to 1.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.sqlite.SQLiteDatabase;

import com.pelvara.oa.mail.mail.Folder;

import java.util.List;

//Implements LockableDatabase.DbCallback
class CreateFoldersCallback implements LockableDatabase.DbCallback<Void> {

    CreateFoldersCallback(LocalStore store, List foldersToCreate, int visibleLimit) {
        this.store = store;
        this.foldersToCreate = foldersToCreate;
        this.visibleLimit = visibleLimit;
    }

    @Override
    public Void doDbWork(final SQLiteDatabase db) {
        // The list is raw, so each element is cast, and an element that is not a LocalFolder fails
        // with ClassCastException.
        for (Object o : foldersToCreate) {
            LocalStore.LocalFolder localFolder = (LocalStore.LocalFolder) o;
            final String folderName = localFolder.getName();
            // PreferencesHolder is an inner class of LocalFolder, so it is created through the
            // folder instance.
            LocalStore.LocalFolder.PreferencesHolder prefHolder = localFolder.new PreferencesHolder();
            if (store.mAccount.isSpecialFolder(folderName)) {
                prefHolder.inTopGroup = true;
                prefHolder.displayClass = Folder.FolderClass.FIRST_CLASS;
                // Only the inbox, compared case-insensitively, is integrated and pushed as first
                // class. Other special folders inherit their push class.
                if (folderName.equalsIgnoreCase(store.mAccount.getInboxFolderName())) {
                    prefHolder.integrate = true;
                    prefHolder.pushClass = Folder.FolderClass.FIRST_CLASS;
                } else {
                    prefHolder.pushClass = Folder.FolderClass.INHERITED;
                }

                // The inbox and drafts sync as first class, and other special folders get
                // NO_CLASS. This sync class is stored in the poll_class column.
                if (folderName.equalsIgnoreCase(store.mAccount.getInboxFolderName())
                        || folderName.equalsIgnoreCase(store.mAccount.getDraftsFolderName())) {
                    prefHolder.syncClass = Folder.FolderClass.FIRST_CLASS;
                } else {
                    prefHolder.syncClass = Folder.FolderClass.NO_CLASS;
                }
            } // endif of if folder name is special

            // Receives the same prefHolder whose values are written to the row below.
            localFolder.refresh(folderName, prefHolder);

            // Booleans are stored as 1 or 0 and enums by name(), and the eight placeholders take
            // the eight values in order. Nothing here checks whether a row with this name already
            // exists.
            db.execSQL("INSERT INTO folders (name, visible_limit, top_group, "
                    + "display_class, poll_class, push_class, integrate, remote_exit) VALUES (?, ?, ?, "
                    + "?, ?, ?, ?, ?)", new Object[] {
                    folderName,
                    visibleLimit,
                    prefHolder.inTopGroup ? 1 : 0,
                    prefHolder.displayClass.name(),
                    prefHolder.syncClass.name(),
                    prefHolder.pushClass.name(),
                    prefHolder.integrate ? 1 : 0,
                    1
            });
        }
        return null;
    }

    final LocalStore store;
    final List foldersToCreate;
    final int visibleLimit;
}
