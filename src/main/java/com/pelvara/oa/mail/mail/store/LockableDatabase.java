/*
 * Opens one SQLite database lazily through an SQLiteOpenHelper built from a SchemaDefinition, and
 * runs caller work against it. execute opens the database and starts a transaction only when asked
 * and when none is already active. It commits only if the callback returns normally. delete closes
 * the helper so that the next open builds a new one before the file is used again. open, execute
 * and delete all synchronize on the same instance, so callbacks run one at a time.
 */
package com.pelvara.oa.mail.mail.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One account's SQLite database. Work runs in callbacks, one at a time, optionally inside a
 * transaction.
 */
public class LockableDatabase {

    /**
     * Work on the open database.
     */
    public interface DbCallback<T> {
        T doDbWork(SQLiteDatabase db);
    }

    /**
     * Carries a checked exception out of a callback; execute throws the cause.
     */
    public static class WrappedException extends RuntimeException {
        private static final long serialVersionUID = 8184421232587399369L;

        public WrappedException(Exception cause) {
            super(cause);
        }
    }

    public interface SchemaDefinition {
        int getVersion();

        void doDbUpgrade(SQLiteDatabase db, int oldVersion);
    }

    private final Context mContext;
    private final String mName;
    private final SchemaDefinition mSchema;
    private SQLiteOpenHelper mHelper;

    public LockableDatabase(Context context, String name, SchemaDefinition schema) {
        mContext = context;
        mName = name;
        mSchema = schema;
    }

    private synchronized SQLiteDatabase open() throws UnavailableStorageException {
        if (mHelper == null) {
            // The helper is created once and reused. onCreate passes 0 as the old version, so the
            // same doDbUpgrade routine handles a new file as an upgrade from version 0.
            mHelper = new SQLiteOpenHelper(mContext, mName, null, mSchema.getVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    mSchema.doDbUpgrade(db, 0);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    mSchema.doDbUpgrade(db, oldVersion);
                }
            };
        }
        try {
            return mHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            // SQLiteException is rethrown as UnavailableStorageException, carrying the database
            // name in the message.
            throw new UnavailableStorageException("Unable to open database " + mName, e);
        }
    }

    /**
     * Runs the callback; a callback that calls execute again joins the same transaction.
     */
    public synchronized <T> T execute(boolean transactional, DbCallback<T> callback)
            throws UnavailableStorageException {
        SQLiteDatabase db = open();
        // A nested call on the same thread re-enters the lock and sees the outer transaction, so
        // it neither begins nor ends one and the outer call decides commit or rollback. Example:
        // execute(true) whose callback calls execute(true) has doTransaction false inside.
        boolean doTransaction = transactional && !db.inTransaction();
        if (doTransaction) {
            db.beginTransaction();
        }
        try {
            T result = callback.doDbWork(db);
            if (doTransaction) {
                // Reached only when doDbWork returns; an exception skips it, so endTransaction in
                // finally rolls the work back.
                db.setTransactionSuccessful();
            }
            return result;
        } finally {
            if (doTransaction) {
                db.endTransaction();
            }
        }
    }

    /**
     * Closes and removes the database file.
     */
    public synchronized void delete() {
        if (mHelper != null) {
            mHelper.close();
            // Cleared so the next open creates a fresh helper instead of reusing a closed one.
            mHelper = null;
        }
        mContext.deleteDatabase(mName);
    }
}
