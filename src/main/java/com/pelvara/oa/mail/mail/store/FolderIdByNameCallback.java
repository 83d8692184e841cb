/*
 * Returns the id of the folder whose name matches exactly, or -1 when nothing matches or the query
 * throws.
 */
package com.pelvara.oa.mail.mail.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class FolderIdByNameCallback implements LockableDatabase.DbCallback<Long> {

    FolderIdByNameCallback(LocalStore store, String name) {
        this.store = store;
        this.name  = name;
    }

    @Override
    public Long doDbWork(final SQLiteDatabase db) {
        Cursor cursor = null;
        Long len = -1L;
        final String selectStrSQL = "SELECT id FROM folders "
                + "WHERE name = ?";

        try {
            // String.valueOf turns a null name into the text "null", so the query then looks for a
            // folder with that literal name.
            cursor = db.rawQuery(selectStrSQL, new String[]{ String.valueOf(name) });
            // If several folders share the name, only the first row is used.
            if (cursor.moveToFirst())
                return cursor.getLong(0);
        } catch (Exception e) {
            // any failure yields -1
        } finally {
            cursor.close();
        }

        return len;
    }

    final LocalStore store;
    final String name;
}
