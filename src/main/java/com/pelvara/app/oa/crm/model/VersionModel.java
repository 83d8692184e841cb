/*
 * Maps a name/version pair to and from database rows, reading the name and version columns from a
 * cursor and writing the same keys into ContentValues.
 */
package com.pelvara.app.oa.crm.model;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

/**
 * 版本实体
 */

public class VersionModel {
    public String name;
    public String version;

    /**
     * Reads the cursor's current row; returns null for a null or closed cursor.
     */
    public static VersionModel builder(Cursor c) {
        if (c == null || c.isClosed()) {
            return null;
        }
        VersionModel versionModel = new VersionModel();
        versionModel.name = c.getString(c.getColumnIndex("name"));
        versionModel.version = c.getString(c.getColumnIndex("version"));
        return versionModel;
    }

    public static ContentValues change2ContentValues(VersionModel versionModel) {
        ContentValues cv = new ContentValues();
        cv.put("name", versionModel.name);
        cv.put("version", versionModel.version);
        return cv;
    }
}
