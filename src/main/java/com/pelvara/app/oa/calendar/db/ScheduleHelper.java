/*
 * Opens one SQLite database per organization and user, through WCDB, holding the schedule and
 * schedule_alert tables. A single helper is built lazily, and while it is built it registers the
 * two table managers, so release can clear their singletons together with its own and close the
 * file. onCreate builds both tables from the column lists set up in the constructor. onUpgrade
 * drops only the tables whose stored structure differs from those lists and then runs onCreate.
 */
package com.pelvara.app.oa.calendar.db;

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

public class ScheduleHelper extends SQLiteOpenHelper implements DatabaseHelper {
    private volatile static ScheduleHelper instance;
    /**
     * Handed out through getLock. It is the same object for the life of this helper, and a new one
     * comes with the helper built after release.
     */
    private ReentrantLock lock = new ReentrantLock();
    private TableEntity scheduleTable;
    private TableEntity alertTable;
    private List<BaseDaoManager> managers = new ArrayList();

    private ScheduleHelper(Context context) {
        // The file name joins the current account's ids, e.g. organization "o1" and user "u2" give
        // "o1_u2_schedule.db". Version 1 means onUpgrade runs only once this number is raised.
        super(context, Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId() + "_schedule.db", null, 1);
        scheduleTable = new TableEntity("schedule");
        scheduleTable.addColumn(new ColumnEntity("id", "TEXT", true, true));
        scheduleTable.addColumn(new ColumnEntity("alert", "INTEGER"));
        scheduleTable.addColumn(new ColumnEntity("noticedAt", "LONG"));
        scheduleTable.addColumn(new ColumnEntity("noticed", "INTEGER"));
        scheduleTable.addColumn(new ColumnEntity("createdAt", "LONG"));
        scheduleTable.addColumn(new ColumnEntity("startAt", "LONG"));
        scheduleTable.addColumn(new ColumnEntity("endAt", "LONG"));
        scheduleTable.addColumn(new ColumnEntity("repeatType", "INTEGER"));
        scheduleTable.addColumn(new ColumnEntity("repeatFrequency", "INTEGER"));
        scheduleTable.addColumn(new ColumnEntity("repeatExclude", "TEXT"));
        scheduleTable.addColumn(new ColumnEntity("repeatEndType", "INTEGER"));
        scheduleTable.addColumn(new ColumnEntity("repeatEndTime", "LONG"));
        scheduleTable.addColumn(new ColumnEntity("repeatMaxNums", "INTEGER"));
        scheduleTable.addColumn(new ColumnEntity("currentN", "INTEGER"));
        scheduleTable.addColumn(new ColumnEntity("object", "TEXT"));

        alertTable = new TableEntity("schedule_alert");
        alertTable.addColumn(new ColumnEntity("id", "integer", true, true, true));
        alertTable.addColumn(new ColumnEntity("schedule_id", "TEXT"));
        alertTable.addColumn(new ColumnEntity("zeroMills", "LONG"));

    }

    public static ScheduleHelper getInstance() {
        if (instance == null) {
            synchronized (ScheduleHelper.class) {
                if (instance == null) {
                    // The instance must be assigned before the managers are fetched, because
                    // building a manager calls ScheduleHelper.getInstance again. That nested call
                    // finds the field already set and returns this helper instead of building a
                    // second one.
                    instance = new ScheduleHelper(App.context);
                    instance.managers.add(ScheduleManager.getInstance());
                    instance.managers.add(ScheduleAlertManager.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the class, the same monitor getInstance locks, so it cannot run while a
     * helper is being built. It resets each registered manager so the next getInstance builds
     * managers tied to a new helper, whose file name comes from the account current at that time.
     */
    public static synchronized void release() {
        if (instance != null) {
            for (BaseDaoManager manager : instance.managers)
                manager.resetInstance();
            instance.close();
            instance = null;
        }
    }

    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(scheduleTable.getCreateSql());
        sqLiteDatabase.execSQL(alertTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Drop tables whose stored structure no longer matches, then recreate them
        if (DBUtils.isTableChanged(sqLiteDatabase, scheduleTable))
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS schedule");
        if (DBUtils.isTableChanged(sqLiteDatabase, alertTable))
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS schedule_alert");
        onCreate(sqLiteDatabase);
    }
}
