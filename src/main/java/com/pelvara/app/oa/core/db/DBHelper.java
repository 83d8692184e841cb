/*
 * Opens the per-account encrypted database and keeps one shared instance that the DAO managers
 * use. The constructor records the expected columns of the two tables it owns, so that upgrades
 * can compare them with what is on disk. onCreate either migrates a legacy database file into the
 * new one or creates the two tables. onUpgrade drops changed or retired tables and then calls
 * onCreate again. releaseInstance tears the instance down together with its registered managers
 * and the helpers of the other modules.
 */
package com.pelvara.app.oa.core.db;

import android.content.Context;

import com.pelvara.app.oa.calendar.db.ScheduleHelper;
import com.pelvara.app.oa.chat.db.ChatHelper;
import com.pelvara.app.oa.crm.db.CRMDataHelper;
import com.pelvara.app.oa.file.db.FileDatabaseHelper;
import com.pelvara.app.oa.notification.model.manager.NotificationObjectTypeManager;
import com.pelvara.app.oa.outdoor.db.OutdoorHelper;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.db.BaseDaoSecretManager;
import com.pelvara.lib.sdk.db.ColumnEntity;
import com.pelvara.lib.sdk.db.DBUtils;
import com.pelvara.lib.sdk.db.DatabaseHelper;
import com.pelvara.lib.sdk.db.TableEntity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheHelper;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.tencent.wcdb.repair.RepairKit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DBHelper extends SQLiteOpenHelper implements DatabaseHelper {
    private static volatile DBHelper instance;
    /**
     * Exposed through getLock for the DatabaseHelper contract; a new instance built after release
     * gets a new lock.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Filled in getInstance; releaseInstance calls unInit on each entry so their singletons are
     * dropped along with this one.
     */
    private List<BaseDaoSecretManager> managers = new ArrayList<>();//DAO的管理者
    private TableEntity notificationTypeTable = new TableEntity("notification_object_type");
    private TableEntity workdetailsTable = new TableEntity("workdetails");

    private DBHelper(Context context) {
        // The file name comes from the organization id and user id read once here, so the instance
        // has to be released and rebuilt for it to follow a different account. Version 46 is the
        // target that onCreate uses when it reconciles a migrated database.
        super(context, Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId() + "_weibangong_new.db", "DB_SECRET_KEY_PLACEHOLDER".getBytes(), null, null, 46, null);

        /** 把各张表定义好，后面升级表时有用*/
        workdetailsTable.addColumn(new ColumnEntity("detail_id", "TEXT", true, false));
        workdetailsTable.addColumn(new ColumnEntity("detail_type", "TEXT"));
        workdetailsTable.addColumn(new ColumnEntity("detail", "TEXT"));
        workdetailsTable.addColumn(new ColumnEntity("comments", "TEXT"));

        notificationTypeTable.addColumn(new ColumnEntity("value", "TEXT", true, true));
        notificationTypeTable.addColumn(new ColumnEntity("name", "TEXT", false, true));
        notificationTypeTable.addColumn(new ColumnEntity("description", "TEXT"));
    }

    public static DBHelper getInstance() {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    try {
                        // If construction throws, the error is logged and instance stays null, so
                        // this method returns null. When storage is low, the user also sees a
                        // toast and is logged out.
                        instance = new DBHelper(App.context);
                        instance.managers.add(NotificationObjectTypeManager.getInstance());
                        // The manager's constructor reaches getInstance again through
                        // AppDaoManager; instance is already set and the lock is reentrant, so
                        // that call returns at once.
                        instance.managers.add(ActivitiesDetailManager.getInstance());
                    } catch (Throwable e) {
                        PelvaraLog.error(DBHelper.class, e.getMessage());
                        if (!FileUtils.hasEnoughStorage()) {
                            App.showToast("存储空间不足，请清理您的手机~");
                            Account.doLogout(App.getCurrentActivity());
                        }
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 主动释放Instance
     */
    synchronized public static void releaseInstance() {
        if (instance != null) {
            // Managers drop their singletons first, so later getInstance calls build new managers
            // bound to the next DBHelper.
            for (BaseDaoSecretManager manager : instance.managers) {
                manager.unInit();
            }
            instance.close();
            instance = null;
        }

        // The module helpers below are released even when no DBHelper instance existed.
        CacheHelper.release();
        ScheduleHelper.release();
        OutdoorHelper.clearInstance();
        FileDatabaseHelper.release();
        CRMDataHelper.release();
        ChatHelper.release();
    }

    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    /**
     * getWritableDatabase opens the file and runs onCreate or onUpgrade when needed, so calling
     * this early does that work ahead of first use.
     */
    public void openWritableDatabase() {
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        File file = App.context.getDatabasePath("weibangong.db");
        // A database under the old fixed name is treated as legacy data to migrate into this
        // account's file.
        if (file.exists()) {// 升级前版本
            // 导出数据
            db.endTransaction();
            db.execSQL(String.format("ATTACH DATABASE %s AS old KEY '';", DatabaseUtils.sqlEscapeString(file.getPath())));
            db.beginTransaction();
            // sqlcipher_export copies the schema and data of the attached database into main.
            DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('main', 'old');", null);
            db.setTransactionSuccessful();
            db.endTransaction();

            // The old user_version must be read before DETACH, because the old schema is
            // unreachable afterwards.
            int oldVersion = (int) DatabaseUtils.longForQuery(db, "PRAGMA old.user_version;", null);
            db.execSQL("DETACH DATABASE old;");

            // With the legacy file gone, a later onCreate for this or another account takes the
            // create branch instead of migrating again.
            file.delete();

            // A transaction is reopened so the helper that called onCreate finds one active when
            // it ends its own.
            db.beginTransaction();
            // Example: a legacy file at version 44 runs onUpgrade(db, 44, 46), which drops the
            // tables retired below 46 and calls onCreate again; the legacy file is deleted by
            // then, so that nested call takes the else branch.
            if (oldVersion > 46) {
                onDowngrade(db, oldVersion, 46);
            } else if (oldVersion < 46) {
                onUpgrade(db, oldVersion, 46);
            }
        } else {
            db.execSQL(workdetailsTable.getCreateSql());
            db.execSQL(notificationTypeTable.getCreateSql());
        }

        /* 保存sqlcipher备份信息 */
        RepairKit.MasterInfo.save(db, db.getPath() + "-mbak", null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // isTableChanged compares the live table with the columns declared in the constructor; a
        // changed table is dropped and recreated empty by the closing onCreate, so its cached rows
        // are lost.
        if (DBUtils.isTableChanged(db, workdetailsTable)) {
            db.execSQL("DROP TABLE IF EXISTS workdetails");
        }
        if (DBUtils.isTableChanged(db, notificationTypeTable)) {
            db.execSQL("DROP TABLE IF EXISTS notification_object_type");
        }
        // The version gates are cumulative: version 40 passes both blocks, 41 to 45 pass only the
        // second, and 46 passes neither.
        if (oldVersion < 41) {
            // 删除原有的动态缓存表
            db.execSQL("DROP TABLE IF EXISTS approval");
            db.execSQL("DROP TABLE IF EXISTS share");
            db.execSQL("DROP TABLE IF EXISTS unreadcomment");
            db.execSQL("DROP TABLE IF EXISTS announcement");
            db.execSQL("DROP TABLE IF EXISTS report");
            db.execSQL("DROP TABLE IF EXISTS outside");
            db.execSQL("DROP TABLE IF EXISTS task");
        }
        /* ---------------------------------------------------------------------------------- */
        if (oldVersion < 46) {
            // 删除联系人缓存表
            db.execSQL("DROP TABLE IF EXISTS contactfeed");
            // 删除net_cache
            db.execSQL("DROP INDEX IF EXISTS cache_unique_index");
            db.execSQL("DROP TABLE IF EXISTS net_cache");
            // 删除日历
            db.execSQL("DROP TABLE IF EXISTS schedule");
            db.execSQL("DROP TABLE IF EXISTS schedule_alert");
            // 删除外出
            db.execSQL("DROP TABLE IF EXISTS od_out_in");
            db.execSQL("DROP TABLE IF EXISTS outdoor_plan");
            db.execSQL("DROP TABLE IF EXISTS outdoor_plan_alert");
            // file
            db.execSQL("DROP TABLE IF EXISTS uploadfiles");
            // crm
            db.execSQL("DROP TABLE IF EXISTS customer_dicts");
            db.execSQL("DROP TABLE IF EXISTS opportunity_dicts");
            /*聊天消息表*/
            db.execSQL("DROP INDEX IF EXISTS chat_targetId_idx");
            db.execSQL("DROP TABLE IF EXISTS chat_list");
            db.execSQL("DROP INDEX IF EXISTS chat_message_idx");
            db.execSQL("DROP TABLE IF EXISTS chat_message");
        }
        /* ---------------------------------------------------------------------------------- */
        onCreate(db);// 重新添加
    }
}
