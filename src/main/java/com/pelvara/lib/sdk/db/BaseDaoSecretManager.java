/*
 * Base for the DAOs of an encrypted database, where subclasses supply the table name, the row
 * mapping and the reader and writer handles. Each operation comes in two forms. The plain form
 * takes the shared lock, opens a handle and passes it to the form that takes a database. That form
 * runs the SQL without locking, and on failure it logs and returns -1, false, 0 or an empty list.
 * startTransaction gives its action the open writer, so calls made with that handle join its
 * transaction.
 */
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
 * DAO of one table of an encrypted database, read through openReader and written through
 * openWriter. Every operation holds the helper's lock. The overloads taking a database run inside
 * startTransaction, which already holds the lock and the open transaction.
 */
public abstract class BaseDaoSecretManager<T> {

    /**
     * Work done inside one transaction.
     */
    public interface Action {
        /**
         * Runs on the caller's thread while the lock is held; an exception thrown here is logged
         * and rethrown from startTransaction.
         */
        void execute(SQLiteDatabase database);
    }

    protected SQLiteOpenHelper openHelper;
    /**
     * Taken from the DatabaseHelper, so all DAOs built on one helper exclude each other. It is
     * reentrant, so a thread already holding it inside startTransaction can call the locking
     * overloads without deadlock.
     */
    protected ReentrantLock lock;

    public BaseDaoSecretManager(SQLiteOpenHelper openHelper, DatabaseHelper databaseHelper) {
        this.openHelper = openHelper;
        this.lock = databaseHelper.getLock();
    }

    public abstract String getTableName();

    /**
     * Called once for each row, with the cursor already moved to that row; query closes the cursor
     * afterwards.
     */
    public abstract T parseCursorToBean(Cursor cursor);

    public abstract ContentValues getContentValues(T t);

    /**
     * Both handle getters are called only with the lock held, by the plain overloads and by
     * startTransaction.
     */
    public abstract SQLiteDatabase openReader();

    public abstract SQLiteDatabase openWriter();

    /**
     * Called when the helper is released, so the DAO's singleton is built again for the next
     * helper.
     */
    public abstract void unInit();

    /**
     * Runs the action in one transaction; it is committed when the action returns normally and
     * rolled back when it throws.
     */
    public void startTransaction(Action action) {
        // Locked before the writer is opened, so the whole transaction, from begin to end, runs
        // alone among this helper's DAOs.
        lock.lock();
        SQLiteDatabase database = null;
        try {
            database = openWriter();
            database.beginTransaction();
            action.execute(database);
            // Reached only when execute returned normally; endTransaction in the finally block
            // then commits, and without this call it rolls back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            PelvaraLog.error("Database", getTableName() + " transaction", e);
            // Rethrown after logging so the caller sees the failure; the finally block still ends
            // the transaction and releases the lock.
            throw e;
        } finally {
            // If openWriter or beginTransaction threw, no transaction is open, so endTransaction
            // is skipped.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
            lock.unlock();
        }
    }

    public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy,
                         String having, String orderBy, String limit) {
        lock.lock();
        try {
            // An exception from openReader itself is not caught here; it reaches the caller after
            // the finally block releases the lock.
            return query(openReader(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes no lock, so the caller holds it already. A failing query or row mapping is logged, and
     * the rows read so far are returned: an exception on the third row yields the first two.
     */
    public List<T> query(SQLiteDatabase database, String[] columns, String selection, String[] selectionArgs,
                         String groupBy, String having, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            while (cursor.moveToNext()) {
                list.add(parseCursorToBean(cursor));
            }
        } catch (Exception e) {
            PelvaraLog.error("Database", getTableName() + " query", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public T queryOne(String selection, String[] selectionArgs) {
        // With limit "1" and no ordering, this gives whichever matching row the database yields
        // first, or null when none match.
        List<T> list = query(null, selection, selectionArgs, null, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public T queryOne(SQLiteDatabase database, String selection, String[] selectionArgs) {
        List<T> list = query(database, null, selection, selectionArgs, null, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public long insert(T t) {
        lock.lock();
        try {
            // openWriter runs under the lock, and the database overload catches and logs its own
            // insert errors.
            return insert(openWriter(), t);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The new row id, or -1 on failure.
     */
    public long insert(SQLiteDatabase database, T t) {
        try {
            return database.insert(getTableName(), null, getContentValues(t));
        } catch (Exception e) {
            PelvaraLog.error("Database", getTableName() + " insert", e);
            return -1;
        }
    }

    public boolean replace(T t) {
        lock.lock();
        try {
            return replace(openWriter(), t);
        } finally {
            lock.unlock();
        }
    }

    public boolean replace(SQLiteDatabase database, T t) {
        try {
            // The database returns -1 when the row could not be written, and that is turned into
            // false here.
            return database.replace(getTableName(), null, getContentValues(t)) != -1;
        } catch (Exception e) {
            PelvaraLog.error("Database", getTableName() + " replace", e);
            return false;
        }
    }

    public int update(T t, String whereClause, String[] whereArgs) {
        // getContentValues runs before the lock is taken; only the write itself is locked.
        return update(getContentValues(t), whereClause, whereArgs);
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return update(openWriter(), values, whereClause, whereArgs);
        } finally {
            lock.unlock();
        }
    }

    public int update(SQLiteDatabase database, T t, String whereClause, String[] whereArgs) {
        return update(database, getContentValues(t), whereClause, whereArgs);
    }

    /**
     * The number of rows changed.
     */
    public int update(SQLiteDatabase database, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            // 0 is returned on failure as well as when no row matched.
            return database.update(getTableName(), values, whereClause, whereArgs);
        } catch (Exception e) {
            PelvaraLog.error("Database", getTableName() + " update", e);
            return 0;
        }
    }

    public boolean delete(String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return delete(openWriter(), whereClause, whereArgs);
        } finally {
            lock.unlock();
        }
    }

    /**
     * True when the statement ran, whether or not a row matched.
     */
    public boolean delete(SQLiteDatabase database, String whereClause, String[] whereArgs) {
        try {
            database.delete(getTableName(), whereClause, whereArgs);
            return true;
        } catch (Exception e) {
            PelvaraLog.error("Database", getTableName() + " delete", e);
            return false;
        }
    }
}
