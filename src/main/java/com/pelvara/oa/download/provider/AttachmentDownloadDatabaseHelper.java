/*
 * Creates and upgrades the SQLite file holding the AttachmentDownloads table; SQLiteOpenHelper
 * calls onCreate on first open and onUpgrade when the stored version is older than
 * DATABASE_VERSION.
 */
package com.pelvara.oa.download.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of AttachmentDownloadProvider: one row per attachment download, with its file,
 * url, status and progress.
 */
class AttachmentDownloadDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "attachment_downloads.db";
    private static final int DATABASE_VERSION = 1;

    AttachmentDownloadDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row.
        db.execSQL("CREATE TABLE AttachmentDownloads ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "attachmentid TEXT,"
                + "attachmentname TEXT,"
                + "length INTEGER,"
                + "filepath TEXT,"
                + "attachmenturl TEXT,"
                + "status INTEGER,"
                + "progress INTEGER,"
                + "createtime INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so every stored download row is lost.
        db.execSQL("DROP TABLE IF EXISTS AttachmentDownloads");
        onCreate(db);
    }
}
