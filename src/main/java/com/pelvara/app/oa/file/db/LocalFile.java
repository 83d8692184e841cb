/*
 * Holds one row of the local_files table, describing a file kept on the device, and converts it
 * from a cursor row and to ContentValues for LocalFileManager.
 */
package com.pelvara.app.oa.file.db;

import android.content.ContentValues;
import android.database.Cursor;

public class LocalFile extends FileContract.FileEntry {
    /**
     * LocalFileManager.loadModels filters on this key.
     */
    public String fileKey;      //配置的key
    public String fileId;
    public String fileName;
    public String filePath;
    public String url;
    public long fileSize;
    /**
     * LocalFileManager.saveFromTask sets this to the save time in milliseconds, and loadModels
     * uses it to list records newest first.
     */
    public long lastModified;

    public static LocalFile fromCursor(Cursor cursor) {
        // A null or closed cursor yields null. Otherwise the current row is read, so the caller
        // positions the cursor first.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        LocalFile data = new LocalFile();
        data.fileId = cursor.getString(cursor.getColumnIndex("_file_id"));
        data.fileName = cursor.getString(cursor.getColumnIndex("_file_name"));
        data.filePath = cursor.getString(cursor.getColumnIndex("_file_path"));
        data.url = cursor.getString(cursor.getColumnIndex("_url"));
        data.fileSize = cursor.getLong(cursor.getColumnIndex("_file_size"));
        data.lastModified = cursor.getLong(cursor.getColumnIndex("_last_modified"));
        data.fileKey = cursor.getString(cursor.getColumnIndex("_file_key"));
        return data;
    }

    public static ContentValues toContentValues(LocalFile localFile) {
        // The _id column is neither written here nor read in fromCursor.
        ContentValues values = new ContentValues();
        values.put("_file_id", localFile.fileId);
        values.put("_file_name", localFile.fileName);
        values.put("_file_path", localFile.filePath);
        values.put("_url", localFile.url);
        values.put("_file_size", localFile.fileSize);
        values.put("_last_modified", localFile.lastModified);
        values.put("_file_key", localFile.fileKey);
        return values;
    }
}
