/*
 * Base for the schedule table managers: it binds each one to the ScheduleHelper singleton and
 * serves that helper's writable database for every access.
 */
package com.pelvara.app.oa.calendar.db;

import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.tencent.wcdb.database.SQLiteDatabase;

public abstract class ScheduleBaseManager<T> extends BaseDaoManager<T> {
    public ScheduleBaseManager(){
        super(ScheduleHelper.getInstance(),ScheduleHelper.getInstance());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }
}
