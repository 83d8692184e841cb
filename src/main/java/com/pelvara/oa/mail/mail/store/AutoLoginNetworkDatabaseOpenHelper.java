/*
 * Creates and upgrades the SQLite database behind LocalAutoLoginNetworkStore, using that class's
 * name and version; its one table holds a network SSID next to an integer flag, which the store
 * writes as 1 or 0.
 */
package com.pelvara.oa.mail.mail.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AutoLoginNetworkDatabaseOpenHelper extends SQLiteOpenHelper {

	
    public AutoLoginNetworkDatabaseOpenHelper(Context context) {
        super(context, LocalAutoLoginNetworkStore.DB_NAME, null, LocalAutoLoginNetworkStore.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createQuery = "CREATE TABLE autologin_networks " +
                "(_id INTEGER PRIMARY KEY, ssid TEXT, is_autologin INTEGER)";
        db.execSQL(createQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a stored version of 0 or less drops the table, losing every saved network, and
        // rebuilds it as in onCreate; otherwise the data is left as it is.
        if (db.getVersion() <= 0) {
            String dropQuery = "DROP TABLE IF EXISTS autologin_networks";
            db.execSQL(dropQuery);

            String createQuery = "CREATE TABLE autologin_networks " +
                    "(_id INTEGER PRIMARY KEY, ssid TEXT, is_autologin INTEGER)";
            db.execSQL(createQuery);
        }
    }

}
