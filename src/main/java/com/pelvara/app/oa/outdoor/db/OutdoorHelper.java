/*
 * Opens one WCDB database per organization and user, declares the three outdoor tables as
 * TableEntity schemas, and creates them on first open. getInstance builds the helper and records
 * the manager instances, so clearInstance can reset them together. clearInstance also closes the
 * database, so the next getInstance opens the file for the current account. On a version upgrade
 * it drops only the tables whose stored schema DBUtils reports as changed, then recreates the
 * tables.
 */
package com.pelvara.app.oa.outdoor.db;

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

public class OutdoorHelper extends SQLiteOpenHelper implements DatabaseHelper {
    static private volatile OutdoorHelper instance;
    /**
     * Returned by getLock as this helper's DatabaseHelper lock; each new helper gets a new lock.
     */
    private ReentrantLock lock = new ReentrantLock();

    private TableEntity outdoorTable = new TableEntity("od_out_in");
    private TableEntity planTable = new TableEntity("outdoor_plan");
    private TableEntity planAlertTable = new TableEntity("outdoor_plan_alert");

    private OutdoorHelper(Context context) {
        // The file name joins organization id and user id, so organization 12 and user 34 give
        // 12_34_outdoor.db and each account keeps separate data; the schema version is 1.
        super(context, Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId()
                + "_outdoor.db", null, 1);
        // 外勤
        {
            outdoorTable.addColumn(new ColumnEntity("userId", "integer", true, true, false));
            outdoorTable.addColumn(new ColumnEntity("startAt", "TEXT"));
            outdoorTable.addColumn(new ColumnEntity("endAt", "TEXT"));
            outdoorTable.addColumn(new ColumnEntity("outdoorTag", "integer", false, true));
            outdoorTable.addColumn(new ColumnEntity("object", "TEXT"));
        }
        // 计划
        {
            planTable.addColumn(new ColumnEntity("id", "TEXT", true, true));
            planTable.addColumn(new ColumnEntity("alert", "INTEGER"));
            planTable.addColumn(new ColumnEntity("noticedAt", "LONG"));
            planTable.addColumn(new ColumnEntity("noticed", "INTEGER"));
            planTable.addColumn(new ColumnEntity("createdAt", "LONG"));
            planTable.addColumn(new ColumnEntity("startAt", "LONG"));
            planTable.addColumn(new ColumnEntity("endAt", "LONG"));
            planTable.addColumn(new ColumnEntity("repeatType", "INTEGER"));
            planTable.addColumn(new ColumnEntity("repeatFrequency", "INTEGER"));
            planTable.addColumn(new ColumnEntity("repeatExclude", "TEXT"));
            planTable.addColumn(new ColumnEntity("repeatEndType", "INTEGER"));
            planTable.addColumn(new ColumnEntity("repeatEndTime", "LONG"));
            planTable.addColumn(new ColumnEntity("repeatMaxNums", "INTEGER"));
            planTable.addColumn(new ColumnEntity("currentN", "INTEGER"));
            planTable.addColumn(new ColumnEntity("object", "TEXT"));
        }
        // 计划提醒信息
        {
            planAlertTable.addColumn(new ColumnEntity("id", "integer", true, true, true));
            planAlertTable.addColumn(new ColumnEntity("plan_id", "TEXT"));
            planAlertTable.addColumn(new ColumnEntity("zeroMills", "LONG"));
        }
    }

    /**
     * instance is assigned before the managers are added because each manager's constructor calls
     * back into getInstance through OutdoorBaseManager. That nested call finds instance non-null
     * and returns the helper being built instead of recursing without end.
     */
    public static OutdoorHelper getInstance() {
        if (instance == null) {
            synchronized (OutdoorHelper.class) {
                if (instance == null) {
                    instance = new OutdoorHelper(App.context);
                    instance.managers.add(ODOutdoorManager.getInstance());
                    instance.managers.add(ODPlanManager.getInstance());
                    instance.managers.add(ODPlanAlertManager.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * 清除单例
     */
    public static synchronized void clearInstance() {
        if (instance != null) {
            for (BaseDaoManager manager : instance.managers) {
                manager.resetInstance();
            }
            instance.close();
            instance = null;
        }
    }

    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    /**
     * Filled only in getInstance. Although declared here, it is initialized with the other fields
     * before the constructor body runs.
     */
    private List<BaseDaoManager> managers = new ArrayList<>();

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(outdoorTable.getCreateSql());
        sqLiteDatabase.execSQL(planTable.getCreateSql());
        sqLiteDatabase.execSQL(planAlertTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A table is dropped, losing its rows, only when DBUtils finds it differs from the schema
        // above; onCreate then runs all three create statements.
        if (DBUtils.isTableChanged(sqLiteDatabase, outdoorTable)) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS od_out_in");
        }
        if (DBUtils.isTableChanged(sqLiteDatabase, planTable)) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS outdoor_plan");
        }
        if (DBUtils.isTableChanged(sqLiteDatabase, planAlertTable)) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS outdoor_plan_alert");
        }
        onCreate(sqLiteDatabase);
    }
}
