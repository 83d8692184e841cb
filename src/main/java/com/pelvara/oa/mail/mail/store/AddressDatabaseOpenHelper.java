/*
 * Creates and upgrades the SQLite database behind LocalAddressStore, using that class's name and
 * version; onCreate runs when the file is first made, and onUpgrade runs when its stored version
 * is lower.
 */
package com.pelvara.oa.mail.mail.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AddressDatabaseOpenHelper extends SQLiteOpenHelper {


	
    public AddressDatabaseOpenHelper(Context context) {
        super(context, LocalAddressStore.DB_NAME, null, LocalAddressStore.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createQuery = "CREATE TABLE address " +
                "(_id INTEGER PRIMARY KEY, name TEXT, email TEXT)";
        db.execSQL(createQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a stored version of 0 or less drops the table, losing its rows, and rebuilds it
        // with the schema used by onCreate; any other version keeps the existing data.
        if (db.getVersion() <= 0) {
            String dropQuery = "DROP TABLE IF EXISTS address";
            db.execSQL(dropQuery);

            String createQuery = "CREATE TABLE address " +
                    "(_id INTEGER PRIMARY KEY, name TEXT, email TEXT)";
            db.execSQL(createQuery);
        }
    }

}
