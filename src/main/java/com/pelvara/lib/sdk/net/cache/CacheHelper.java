/*
 * Owns the "cache.db" database with its single net_cache table and keeps one shared instance built
 * from App.context. Building it also registers the CacheManager DAO. release resets each
 * registered DAO before closing the database, so no DAO keeps using the closed helper.
 */
package com.pelvara.lib.sdk.net.cache;

import android.content.Context;

import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.pelvara.lib.sdk.db.ColumnEntity;
import com.pelvara.lib.sdk.db.DatabaseHelper;
import com.pelvara.lib.sdk.db.TableEntity;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class CacheHelper extends SQLiteOpenHelper implements DatabaseHelper {
    private static volatile CacheHelper instance;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Column layout for net_cache. The constructor fills it, and onCreate turns it into the CREATE
     * statement.
     */
    private TableEntity table = new TableEntity("net_cache");
    private List<BaseDaoManager> managers = new ArrayList<>();

    private CacheHelper(Context context) {
        super(context, "cache.db", null, 1);
        table.addColumn(new ColumnEntity("_id", "integer", true, true, true));
        table.addColumn(new ColumnEntity("key", "VARCHAR"));
        table.addColumn(new ColumnEntity("localExpire", "INTEGER"));
        table.addColumn(new ColumnEntity("head", "BLOB"));
        table.addColumn(new ColumnEntity("data", "BLOB"));
    }

    public static CacheHelper getInstance() {
        if (instance == null) {
            synchronized (CacheHelper.class) {
                if (instance == null) {
                    // The field is assigned before CacheManager is requested. Its constructor
                    // calls getInstance again on the same thread, while that thread still holds
                    // this monitor, and receives this object instead of building another.
                    instance = new CacheHelper(App.context);
                    instance.managers.add(CacheManager.getInstance());
                }
            }
        }
        return instance;
    }

    public synchronized static void release() {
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

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(table.getCreateSql());
        // The unique index allows at most one row per key.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS cache_unique_index ON net_cache(key);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP INDEX IF EXISTS cache_unique_index");
        // Any version change discards every cached row and rebuilds an empty schema.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS net_cache");
        onCreate(sqLiteDatabase);
    }

}
