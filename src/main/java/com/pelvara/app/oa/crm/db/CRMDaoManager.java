/*
 * Base for the CRM table managers; it hands the shared CRMDataHelper to BaseDaoManager for both
 * constructor arguments, and getDatabase always returns the writable database.
 */
package com.pelvara.app.oa.crm.db;

import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 实现数据库文件的部分操作
 */
public abstract class CRMDaoManager<T> extends BaseDaoManager<T> {

    public CRMDaoManager() {
        super(CRMDataHelper.getInstance(), CRMDataHelper.getInstance());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }
}
