/*
 * Base for the app's DAOs: it binds every subclass to the shared DBHelper singleton, which is
 * passed twice to the parent, and opens readers and writers through the inherited openHelper.
 */
package com.pelvara.app.oa.core.db;

import com.pelvara.lib.sdk.db.BaseDaoSecretManager;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Dao基类
 */
public abstract class AppDaoManager<T> extends BaseDaoSecretManager<T> {
    public AppDaoManager() {
        super(DBHelper.getInstance(), DBHelper.getInstance());
    }

    @Override
    public SQLiteDatabase openReader() {
        return openHelper.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase openWriter() {
        return openHelper.getWritableDatabase();
    }
}
