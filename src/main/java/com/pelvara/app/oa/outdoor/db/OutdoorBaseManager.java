/*
 * Base for the outdoor DAOs. Every subclass is built on the shared OutdoorHelper singleton, which
 * is passed for both constructor arguments, and getDatabase always returns the writable database.
 */
package com.pelvara.app.oa.outdoor.db;

import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.tencent.wcdb.database.SQLiteDatabase;

public abstract class OutdoorBaseManager<T> extends BaseDaoManager<T> {

    public OutdoorBaseManager() {
        super(OutdoorHelper.getInstance(), OutdoorHelper.getInstance());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }
}
