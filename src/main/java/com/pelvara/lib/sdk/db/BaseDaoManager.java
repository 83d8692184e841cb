package com.pelvara.lib.sdk.db;

import android.content.ContentValues;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * DAO of one table. Every operation holds the helper's lock, so the DAOs of one database never
 * run at the same time. Failures are logged and reported as false, -1 or an empty list.
 */
public abstract class BaseDaoManager<T> {

    protected SQLiteOpenHelper openHelper;
    protected ReentrantLock lock;

    public BaseDaoManager(SQLiteOpenHelper openHelper, DatabaseHelper databaseHelper) {
        this.openHelper = openHelper;
        this.lock = databaseHelper.getLock();
    }

    public abstract String getTableName();

    public abstract T fromCursor(Cursor cursor);

    public abstract ContentValues toContentValues(T t);

    public abstract SQLiteDatabase getDatabase();

    /**
     * Called when the helper is released, so the DAO's singleton is built again for the next
     * helper.
     */
    public abstract void resetInstance();

    public List<T> query(String selection, String[] selectionArgs) {
        return query(null, selection, selectionArgs, null, null, null, null);
    }

    public List<T> queryAll() {
        return query(null, null, null, null, null, null, null);
    }

    public T queryOne(String selection, String[] selectionArgs) {
        List<T> list = query(null, selection, selectionArgs, null, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy,
                         String having, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        lock.lock();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            PelvaraLog.error("Database", getTableName() + " query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            lock.unlock();
        }
        return list;
    }

    /**
     * The new row id, or -1 on failure.
     */
    public long insert(T t) {
        lock.lock();
        try {
            return getDatabase().insert(getTableName(), null, toContentValues(t));
        } catch (Exception e) {
            PelvaraLog.error("Database", getTableName() + " insert", e);
            return -1;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Inserts, or replaces the row that has the same unique key.
     */
    public boolean replace(T t) {
        lock.lock();
        try {
            return getDatabase().replace(getTableName(), null, toContentValues(t)) != -1;
        } catch (Exception e) {
            PelvaraLog.error("Database", getTableName() + " replace", e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    public int update(T t, String whereClause, String[] whereArgs) {
        return update(toContentValues(t), whereClause, whereArgs);
    }

    /**
     * The number of rows changed.
     */
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return getDatabase().update(getTableName(), values, whereClause, whereArgs);
        } catch (Exception e) {
            PelvaraLog.error("Database", getTableName() + " update", e);
            return 0;
        } finally {
            lock.unlock();
        }
    }

    /**
     * True when the statement ran, whether or not a row matched.
     */
    public boolean delete(String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            getDatabase().delete(getTableName(), whereClause, whereArgs);
            return true;
        } catch (Exception e) {
            PelvaraLog.error("Database", getTableName() + " delete", e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    public boolean deleteAll() {
        return delete(null, null);
    }
}
