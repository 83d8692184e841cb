/*
 * Tracks one upload job and maps it to and from a database row. builder reads the cursor's current
 * row, change2ContentValues turns an instance into column values, and shadowCopy refreshes an
 * instance in place from another one with the same id. The job state lives in the string status,
 * which the boolean helpers test against fixed codes, while a separate atomic flag records a
 * cancel request. Equality and hashing use only id, so two objects for the same row compare equal.
 */
package com.pelvara.app.oa.file.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadFiles implements Serializable {

    private static final long serialVersionUID = 7895081959627717118L;

    public Long id;

    public String speed;//上传速度

    public String serverLength;//七牛的文件上传长度

    public String serverId;//七牛id

    public String index;

    public String url;

    public String fileLocalPath;//文件本地放在地址
    public Long fileTotalSize;//本地文件总大小

    public String partId;
    public Long sendedCount;//本地文件已经上传大小

    public String parentId;

    public String status;//状态
    public String type;//文件类型


    public Long CreateTime;//创建时间
    public String fileName;


    /**
     * Atomic so that a cancel set on one thread is seen by code checking isQINIUCanceled on
     * another. It is independent of status, so canceled() does not see it.
     */
    private AtomicBoolean _cancelUpload = new AtomicBoolean(false);


    /**
     * Defaults to 1, and change2ContentValues writes a value of 0 as 1.
     */
    public int option = 1;

    /**
     * Reads the row the cursor currently points at, so the caller must move the cursor to a row
     * first. A null or closed cursor gives null. The index field comes from the column named
     * t_index.
     */
    public static UploadFiles builder(Cursor cursor) {
        UploadFiles uploadFiles = null;
        if (cursor != null && !cursor.isClosed()) {
            uploadFiles = new UploadFiles();
            uploadFiles.id = cursor.getLong(cursor.getColumnIndex("id"));
            uploadFiles.fileLocalPath = cursor.getString(cursor.getColumnIndex("fileLocalPath"));
            uploadFiles.fileTotalSize = cursor.getLong(cursor.getColumnIndex("fileTotalSize"));//文件大小
            uploadFiles.partId = cursor.getString(cursor.getColumnIndex("partId"));
            uploadFiles.sendedCount = cursor.getLong(cursor.getColumnIndex("sendedCount"));


            uploadFiles.parentId = cursor.getString(cursor.getColumnIndex("parentId"));

            uploadFiles.status = cursor.getString(cursor.getColumnIndex("status"));
            uploadFiles.index = cursor.getString(cursor.getColumnIndex("t_index"));
            uploadFiles.type = cursor.getString(cursor.getColumnIndex("type"));
            uploadFiles.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            uploadFiles.url = cursor.getString(cursor.getColumnIndex("url"));
            uploadFiles.speed = cursor.getString(cursor.getColumnIndex("speed"));
            uploadFiles.serverId = cursor.getString(cursor.getColumnIndex("serverId"));
            uploadFiles.serverLength = cursor.getString(cursor.getColumnIndex("serverLength"));
            uploadFiles.CreateTime = cursor.getLong(cursor.getColumnIndex("CreateTime"));
            uploadFiles.option = cursor.getInt(cursor.getColumnIndex("option"));
        }
        return uploadFiles;
    }

    /**
     * Column names match the ones builder reads, with index going to t_index. Example: option 0 is
     * saved as 1, while option 3 stays 3.
     */
    public static ContentValues change2ContentValues(UploadFiles uploadFiles) {
        ContentValues values = new ContentValues();
        values.put("id", uploadFiles.id);
        values.put("fileLocalPath", uploadFiles.fileLocalPath);
        values.put("fileTotalSize", uploadFiles.fileTotalSize);
        values.put("partId", uploadFiles.partId);
        values.put("sendedCount", uploadFiles.sendedCount);
        values.put("parentId", uploadFiles.parentId);
        values.put("status", uploadFiles.status);
        values.put("t_index", uploadFiles.index);
        values.put("type", uploadFiles.type);
        values.put("fileName", uploadFiles.fileName);
        values.put("url", uploadFiles.url);
        values.put("speed", uploadFiles.speed);
        values.put("CreateTime", uploadFiles.CreateTime);
        values.put("option", uploadFiles.option == 0 ? 1 : uploadFiles.option);
        return values;
    }

    public void cancelQINIUUpload() {
        _cancelUpload.set(true);
    }

    /**
     * Each status helper compares status against one code: this one against "3", the others below
     * against "2", "7", "8", "0", "4" and "5". TextUtils.equals returns false for a null status,
     * so a job with no status matches none of them.
     */
    public boolean canceled() {
        return TextUtils.equals(status, "3");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UploadFiles that = (UploadFiles) o;

        // Two instances whose id is null are equal to each other. Because hashCode uses the same
        // id, the id should not change while the object sits in a hash-based collection.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    public String getIndex() {
        return index;
    }

    public String getSpeed() {
        return speed;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public boolean isQINIUCanceled() {
        return _cancelUpload.get();
    }

    public boolean paused() {
        return TextUtils.equals(status, "2");
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Copies every persisted field from anotherFile, but only when the ids match; otherwise it
     * returns without changes. this.id must be non-null. The cancel flag is left untouched.
     */
    public void shadowCopy(UploadFiles anotherFile) {
        if (!this.id.equals(anotherFile.id)) {
            return;
        }
        this.fileLocalPath = anotherFile.fileLocalPath;
        this.fileTotalSize = anotherFile.fileTotalSize;
        this.partId = anotherFile.partId;
        this.sendedCount = anotherFile.sendedCount;
        this.parentId = anotherFile.parentId;
        this.status = anotherFile.status;
        this.index = anotherFile.index;
        this.type = anotherFile.type;
        this.fileName = anotherFile.fileName;
        this.url = anotherFile.url;
        this.speed = anotherFile.speed;
        this.serverId = anotherFile.serverId;
        this.serverLength = anotherFile.serverLength;
        this.CreateTime = anotherFile.CreateTime;
        this.option = anotherFile.option;
    }

    public boolean syncSuccess() {
        return TextUtils.equals(status, "7");
    }

    public boolean uploadFileDeleted() {
        return TextUtils.equals(status, "8");
    }

    public boolean uploadedSuccess() {
        return TextUtils.equals(status, "0");
    }

    public boolean uploading() {
        return TextUtils.equals(status, "4");
    }

    public boolean waiting() {
        return TextUtils.equals(status, "5");
    }
}
