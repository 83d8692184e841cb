/*
 * Opens and versions one database per organization and user, holding the upload, download and
 * local file tables whose columns are declared in the constructor. getInstance builds the helper
 * once and registers the three managers. release resets those managers, closes the database and
 * clears the helper, so the next getInstance opens a database for the account current at that
 * time. onCreate creates all three tables, and onUpgrade rebuilds older layouts before calling it.
 */
package com.pelvara.app.oa.file.db;

import android.content.Context;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.pelvara.lib.sdk.db.ColumnEntity;
import com.pelvara.lib.sdk.db.DBUtils;
import com.pelvara.lib.sdk.db.DatabaseHelper;
import com.pelvara.lib.sdk.db.TableEntity;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class FileDatabaseHelper extends SQLiteOpenHelper implements DatabaseHelper {
    /**
     * Raising this runs onUpgrade on existing databases, with the stored version passed as
     * oldVersion.
     */
    private static final int DATABASE_VERSION = 4;
    private static volatile FileDatabaseHelper instance;

    /**
     * Filled in getInstance so that release can reset each manager's singleton.
     */
    private List<BaseDaoManager> managers = new ArrayList<>();

    /**
     * There is one lock per helper, handed out through getLock, so after release a new helper
     * brings a new lock.
     */
    private ReentrantLock lock = new ReentrantLock();
    private TableEntity uploadTable = new TableEntity("uploadfiles");
    private TableEntity downloadTable = new TableEntity("download");
    private TableEntity localFilesTable = new TableEntity("local_files");

    private FileDatabaseHelper(Context context) {
        // The file name comes from the organization id and user id at construction time, so an
        // account change only takes effect after release.
        super(context, Account.getInstance().getOrganizationId() + "_"
                + Account.getInstance().getUserId() + "_pelvara_file.db", null, DATABASE_VERSION);

        uploadTable.addColumn(new ColumnEntity("id", "INTEGER",true,false));
        uploadTable.addColumn(new ColumnEntity("fileLocalPath", "TEXT"));
        uploadTable.addColumn(new ColumnEntity("fileTotalSize", "LONG"));
        uploadTable.addColumn(new ColumnEntity("partId", "TEXT"));
        uploadTable.addColumn(new ColumnEntity("sendedCount", "LONG"));
        uploadTable.addColumn(new ColumnEntity("parentId", "TEXT"));
        uploadTable.addColumn(new ColumnEntity("status", "TEXT"));
        uploadTable.addColumn(new ColumnEntity("t_index", "TEXT"));
        uploadTable.addColumn(new ColumnEntity("type", "TEXT"));
        uploadTable.addColumn(new ColumnEntity("fileName", "TEXT"));
        uploadTable.addColumn(new ColumnEntity("url", "TEXT"));
        uploadTable.addColumn(new ColumnEntity("speed", "TEXT"));
        uploadTable.addColumn(new ColumnEntity("serverId", "TEXT"));
        uploadTable.addColumn(new ColumnEntity("serverLength", "TEXT"));
        uploadTable.addColumn(new ColumnEntity("CreateTime", "LONG"));
        uploadTable.addColumn(new ColumnEntity("option", "INTEGER", false, true));

        // The column names must match the strings that Download and LocalFile read and write.
        downloadTable.addColumn(new ColumnEntity("_id", "INTEGER", true, true, true));
        downloadTable.addColumn(new ColumnEntity("_task_id", "TEXT"));
        downloadTable.addColumn(new ColumnEntity("_thread_id", "INTEGER"));
        downloadTable.addColumn(new ColumnEntity("_thread_index", "INTEGER"));
        downloadTable.addColumn(new ColumnEntity("_file_path", "TEXT"));
        downloadTable.addColumn(new ColumnEntity("_url", "TEXT"));
        downloadTable.addColumn(new ColumnEntity("_block_size", "INTEGER"));
        downloadTable.addColumn(new ColumnEntity("_download_bytes", "INTEGER"));
        downloadTable.addColumn(new ColumnEntity("_status", "INTEGER"));
        downloadTable.addColumn(new ColumnEntity("_key", "TEXT"));

        localFilesTable.addColumn(new ColumnEntity("_id", "INTEGER", true, true, true));
        localFilesTable.addColumn(new ColumnEntity("_file_key", "TEXT"));
        localFilesTable.addColumn(new ColumnEntity("_file_id", "TEXT"));
        localFilesTable.addColumn(new ColumnEntity("_file_name", "TEXT"));
        localFilesTable.addColumn(new ColumnEntity("_file_path", "TEXT"));
        localFilesTable.addColumn(new ColumnEntity("_url", "TEXT"));
        localFilesTable.addColumn(new ColumnEntity("_file_size", "INTEGER"));
        localFilesTable.addColumn(new ColumnEntity("_last_modified", "INTEGER"));

    }

    public static FileDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (FileDatabaseHelper.class) {
                if (instance == null) {
                    // The instance is assigned before the managers are created because each
                    // manager's constructor calls getInstance again from this thread. That nested
                    // call then returns this instance instead of building a second one.
                    instance = new FileDatabaseHelper(App.context);
                    instance.managers.add(UploadFileManager.getInstance());
                    instance.managers.add(DownloadManager.getInstance());
                    instance.managers.add(LocalFileManager.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the class, the same lock getInstance takes, so it cannot run while
     * getInstance is building a helper.
     */
    public static synchronized void release() {
        if (instance != null) {
            for (BaseDaoManager manager : instance.managers) {
                // Managers are reset before closing, so each manager's next getInstance builds one
                // bound to a new helper.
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
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(uploadTable.getCreateSql());
        db.execSQL(downloadTable.getCreateSql());
        db.execSQL(localFilesTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below version 2, local_files is created here and the download table is dropped so
        // onCreate rebuilds it. At version 2, the key column is added
        // if it is missing, and the download table is dropped so onCreate rebuilds it. From
        // version 3, only onCreate runs.
        if (oldVersion < 2) {
            // local_files is created here with its current columns, _file_key included, which is
            // why only the version 2 path has to add that column.
            db.execSQL(localFilesTable.getCreateSql());
            // Dropping download discards all stored thread progress. The onCreate call below
            // creates the table again, empty.
            db.execSQL("DROP TABLE IF EXISTS download");
        } else if (oldVersion < 3) {
            if (DBUtils.tableExists(db, "local_files") &&
                    !DBUtils.columnExists(db, "local_files", "_file_key")) {
                db.execSQL("ALTER TABLE local_files ADD _file_key TEXT");
            }
            db.execSQL("DROP TABLE IF EXISTS download");
        }
        onCreate(db);
    }

}
