// Stand-in for WCDB's SQLiteDatabase (see com.tencent.wcdb.Cursor): the calls the app makes, handed
// on to Android's own SQLiteDatabase.
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;

import com.tencent.wcdb.Cursor;

public class SQLiteDatabase {

    /**
     * Makes the cursors of a query; the app passes none.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The Android database this one hands on to.
     */
    public android.database.sqlite.SQLiteDatabase unwrap() {
        return db;
    }

    private static Cursor wrap(android.database.Cursor cursor) {
        return cursor == null ? null : new WrappedCursor(cursor);
    }

    private static class WrappedCursor extends CursorWrapper implements Cursor {
        WrappedCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    /**
     * WCDB binds any objects; Android binds their text.
     */
    private static String[] text(Object[] args) {
        if (args == null) {
            return null;
        }
        String[] texts = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // A null argument stays null, which Android's query rejects with
            // IllegalArgumentException, unlike WCDB, which binds SQL NULL; any other value goes in
            // as its text, so a Long 5 is bound as "5".
            texts[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        return texts;
    }

    public Cursor rawQuery(String sql, Object[] selectionArgs) {
        return wrap(db.rawQuery(sql, text(selectionArgs)));
    }

    public Cursor query(String table, String[] columns, String selection, Object[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return wrap(db.query(table, columns, selection, text(selectionArgs), groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, Object[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return wrap(db.query(table, columns, selection, text(selectionArgs), groupBy, having, orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public String getPath() {
        return db.getPath();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
