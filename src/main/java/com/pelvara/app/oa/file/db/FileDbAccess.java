/*
 * A lazily created singleton that keeps at most one open SQLiteDatabase. Both getters go through
 * open, which asks FileDatabaseHelper for its database first. It then opens the file named after
 * the current organization and user.
 */
package com.pelvara.app.oa.file.db;

import android.database.sqlite.SQLiteDatabase;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import java.io.File;

/**
 * 以 Android 自带的 SQLite 打开 {@link FileDatabaseHelper} 的数据库文件，供 ContentProvider 读写。
 * 先经 FileDatabaseHelper 建表或升级，再打开同一个文件；账号切换后打开新的文件。
 */
public class FileDbAccess {
    private static FileDbAccess instance;
    private SQLiteDatabase database;

    public static synchronized FileDbAccess getInstance() {
        if (instance == null) {
            instance = new FileDbAccess();
        }
        return instance;
    }

    public SQLiteDatabase getReadableDatabase() {
        return open();
    }

    public SQLiteDatabase getWritableDatabase() {
        return open();
    }

    private synchronized SQLiteDatabase open() {
        // Runs first so that the file exists with current tables, because OPEN_READWRITE does not
        // create a missing file.
        FileDatabaseHelper.getInstance().getWritableDatabase();
        File file = App.context.getDatabasePath(Account.getInstance().getOrganizationId() + "_"
                + Account.getInstance().getUserId() + "_pelvara_file.db");
        // Reopens when nothing is open, when the handle was closed, or when the account changed
        // the path. Example: user u1 to u2 in org o7 moves from o7_u1_pelvara_file.db to
        // o7_u2_pelvara_file.db.
        if (database == null || !database.isOpen() || !file.getPath().equals(database.getPath())) {
            if (database != null) {
                database.close();
            }
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }
}
