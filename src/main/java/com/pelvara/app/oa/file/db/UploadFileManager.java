/*
 * Reads and writes upload records in the uploadfiles table. The type and status columns are
 * declared TEXT, so the queries compare them with quoted strings.
 */
package com.pelvara.app.oa.file.db;

import android.content.ContentValues;

import com.pelvara.app.oa.file.model.UploadFiles;
import com.tencent.wcdb.Cursor;

import java.util.List;

/**
 * 任务上传文件数据库管理
 */
public class UploadFileManager extends FileBaseManager<UploadFiles> {

    private static volatile UploadFileManager instance = null;

    private UploadFileManager() {
    }

    /**
     * FileDatabaseHelper.release resets this to null through resetInstance, after which the next
     * call builds a new manager on the new helper.
     */
    public static UploadFileManager getInstance() {
        if (instance == null) {
            synchronized (UploadFileManager.class) {
                if (instance == null) {
                    instance = new UploadFileManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void resetInstance() {
        instance = null;
    }

    /**
     * The long id is passed as text, for example 42 becomes "42".
     */
    public void deleteById(long id) {
        delete("id = ?",
                new String[]{String.valueOf(id)});
    }

    @Override
    public ContentValues toContentValues(UploadFiles object) {
        return UploadFiles.change2ContentValues(object);
    }

    @Override
    public UploadFiles fromCursor(Cursor cursor) {
        return UploadFiles.builder(cursor);
    }

    @Override
    public String getTableName() {
        return "uploadfiles";
    }


    /**
     * Rows with a status other than "0" to "5" and "7" appear in neither this list nor
     * getUnfinishedUploads.
     */
    public List<UploadFiles> getFinishedUploads() {
        return query(null,
                "type = \"1\" AND status = \"7\"",
                null, null, null, "CreateTime ASC", null);
    }

    /**
     * Sorted by ascending CreateTime, so the earliest records come first.
     */
    public List<UploadFiles> getUnfinishedUploads() {
        return query(null,
                "type = \"1\" AND status IN (\"0\",\"1\",\"2\",\"3\",\"4\",\"5\")",
                null, null, null, "CreateTime ASC", null);
    }

    public void save(final UploadFiles file) {
        replace(file);
    }
}
