/*
 * Base for the file-module managers: each one binds to the shared FileDatabaseHelper and works on
 * its writable database.
 */
package com.pelvara.app.oa.file.db;

import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.tencent.wcdb.database.SQLiteDatabase;

public abstract class FileBaseManager<T> extends BaseDaoManager<T> {

    public FileBaseManager() {
        super(FileDatabaseHelper.getInstance(), FileDatabaseHelper.getInstance());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }
}
