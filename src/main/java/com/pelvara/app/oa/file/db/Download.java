/*
 * Holds one row of the download table, which is one per download thread, and converts it both
 * ways. fromCursor reads the cursor's current row by column name, and toContentValues builds the
 * values that DownloadManager inserts.
 */
package com.pelvara.app.oa.file.db;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

public class Download extends FileContract.DownloadEntry {
    public String taskId;//下载任务id
    public long threadId;//线程id
    public int threadIndex;//线程序号
    public String filePath;//文件保存路径
    public String url;//下载地址
    public long blockSize;//块大小
    public long downloadBytes;//已下载的长度
    /**
     * Only 0, 2 and 5 lead to distinct task states in DownloadManager.loadTasksByKey. Rows with 1,
     * 3 or 4 are left out of that query.
     */
    public int status;//下载状态  0 准备  1 完成  2 暂停  3 失败  4 取消 5 正在下载
    public String key; //外部参数定义的key

    public static Download fromCursor(Cursor cursor) {
        // A null or closed cursor yields null. Otherwise the current row is read, so the caller
        // must move the cursor onto a row first.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        Download download = new Download();
        download.taskId = cursor.getString(cursor.getColumnIndex("_task_id"));
        download.threadId = cursor.getLong(cursor.getColumnIndex("_thread_id"));
        download.threadIndex = cursor.getInt(cursor.getColumnIndex("_thread_index"));
        download.filePath = cursor.getString(cursor.getColumnIndex("_file_path"));
        download.blockSize = cursor.getLong(cursor.getColumnIndex("_block_size"));
        download.downloadBytes = cursor.getLong(cursor.getColumnIndex("_download_bytes"));
        download.url = cursor.getString(cursor.getColumnIndex("_url"));
        download.status = cursor.getInt(cursor.getColumnIndex("_status"));
        download.key = cursor.getString(cursor.getColumnIndex("_key"));

        return download;
    }

    public static ContentValues toContentValues(Download model) {
        // The row's _id column is not written here and is not read back in fromCursor.
        ContentValues values = new ContentValues();
        values.put("_task_id", model.taskId);
        values.put("_thread_id", model.threadId);
        values.put("_thread_index", model.threadIndex);
        values.put("_file_path", model.filePath);
        values.put("_block_size", model.blockSize);
        values.put("_download_bytes", model.downloadBytes);
        values.put("_url", model.url);
        values.put("_status", model.status);
        values.put("_key", model.key);
        return values;
    }
}
