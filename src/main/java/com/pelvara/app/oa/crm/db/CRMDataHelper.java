/*
 * Opens the per-account CRM SQLite database through WCDB and defines three tables. Two are
 * dictionary tables keyed by an integer id with a text column, and one is a versions table keyed
 * by name. getInstance builds the single helper and records the three dao managers, so that
 * release can reset their singletons before closing the database. After release, the next
 * getInstance opens a new helper with the current account's file name. One ReentrantLock is
 * exposed through getLock.
 */
package com.pelvara.app.oa.crm.db;

import android.content.Context;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.pelvara.lib.sdk.db.ColumnEntity;
import com.pelvara.lib.sdk.db.DBUtils;
import com.pelvara.lib.sdk.db.DatabaseHelper;
import com.pelvara.lib.sdk.db.TableEntity;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class CRMDataHelper extends SQLiteOpenHelper implements DatabaseHelper {

    private static volatile CRMDataHelper instance;//数据库单例

    private ReentrantLock dbLock = new ReentrantLock();//加锁,用于读写并发与安全
    private List<BaseDaoManager> daoManagers = new ArrayList<>();//管理器集合,仅仅用于后期数据库销毁

    private TableEntity customerTable, opportunityTable, versionTable;//原表

    private CRMDataHelper(Context context) {
        // The file name is the organization id, an underscore, the user id, then crm.db, so
        // organization 12 and user 34 give 12_34crm.db; the schema version is 1.
        super(context, Account.getInstance().getOrganizationId() + "_" +
                Account.getInstance().getUserId() + "crm.db", null, 0x01);
        // 初始化表结构
        customerTable = new TableEntity("customer_dicts");//客户字典表
        customerTable.addColumn(new ColumnEntity("id", "INTEGER", true, false));
        customerTable.addColumn(new ColumnEntity("array", "TEXT"));
        opportunityTable = new TableEntity("opportunity_dicts");//商机字典表
        opportunityTable.addColumn(new ColumnEntity("id", "INTEGER", true, false));
        opportunityTable.addColumn(new ColumnEntity("array", "TEXT"));
        versionTable = new TableEntity("versions");//数据版本表
        versionTable.addColumn(new ColumnEntity("name", "TEXT", true, false));
        versionTable.addColumn(new ColumnEntity("version", "TEXT"));
    }

    public static CRMDataHelper getInstance() {
        if (instance == null) {
            synchronized (CRMDataHelper.class) {
                if (instance == null) {
                    instance = new CRMDataHelper(App.context);
                    // instance is assigned before these calls because each manager's constructor
                    // calls CRMDataHelper.getInstance again; the class lock is reentrant, so that
                    // inner call returns the helper just built instead of recursing.
                    instance.daoManagers.add(CustomerDictsManager.getInstance());
                    instance.daoManagers.add(OpportunityDictsManager.getInstance());
                    instance.daoManagers.add(SyncVersionManager.getInstance());
                }
            }
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            for (BaseDaoManager daoManager : instance.daoManagers) {
                // Managers are reset before the close, so later getInstance calls build new
                // managers bound to the next helper, not to the closed one.
                daoManager.resetInstance();
            }
            instance.close();
            instance = null;
        }
    }

    @Override
    public ReentrantLock getLock() {
        return dbLock;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(customerTable.getCreateSql());//创建客户管理
        db.execSQL(opportunityTable.getCreateSql()); //创建商机管理
        db.execSQL(versionTable.getCreateSql());//创建版本管理
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On any version change, every existing table is dropped and rebuilt empty, so stored
        // dictionaries and version markers are discarded rather than migrated.
        if (DBUtils.tableExists(db, customerTable)) {// 若上次版本存在本表，使用删除表达式删除重新创建
            db.execSQL("DROP TABLE IF EXISTS customer_dicts");
        }
        if (DBUtils.tableExists(db, opportunityTable)) {
            db.execSQL("DROP TABLE IF EXISTS opportunity_dicts");
        }
        if (DBUtils.tableExists(db, versionTable)) {
            db.execSQL("DROP TABLE IF EXISTS versions");
        }
        onCreate(db);
    }
}
