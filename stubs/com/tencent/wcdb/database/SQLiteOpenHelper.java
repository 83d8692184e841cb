// Stand-in for WCDB's SQLiteOpenHelper (see com.tencent.wcdb.Cursor): opens the named database with
// Android's own SQLiteOpenHelper (the password and cipher are taken and not used) and hands its
// callbacks on with the database wrapped.
package com.tencent.wcdb.database;

import android.content.Context;

import com.tencent.wcdb.DatabaseErrorHandler;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase wrapped;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, null, null, factory, version, null);
    }

    public SQLiteOpenHelper(Context context, String name, byte[] password, SQLiteCipherSpec cipher,
                            SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        // The errorHandler is not passed on, so a corrupt file goes to Android's default handler,
        // which deletes the database file, rather than to the app's onCorruption as in WCDB.
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onConfigure(wrap(db));
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(wrap(db));
            }
        };
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapped == null || wrapped.unwrap() != db) {
            wrapped = new SQLiteDatabase(db);
        }
        return wrapped;
    }

    public String getDatabaseName() {
        return helper.getDatabaseName();
    }

    public SQLiteDatabase getWritableDatabase() {
        return wrap(helper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase() {
        return wrap(helper.getReadableDatabase());
    }

    // Not synchronized on this helper: the inner helper holds its own lock while it calls wrap.
    public void close() {
        helper.close();
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new android.database.sqlite.SQLiteException("Can't downgrade database from version "
                + oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) {
    }
}
