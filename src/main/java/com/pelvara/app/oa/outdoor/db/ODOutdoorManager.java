/*
 * DAO for the od_out_in table, used as a lazily created singleton that converts rows with
 * CreateOutdoorModel's static helpers. Its database comes from OutdoorBaseManager.
 * OutdoorHelper.clearInstance calls resetInstance, so the next getInstance builds a manager bound
 * to the new helper.
 */
package com.pelvara.app.oa.outdoor.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;
import com.tencent.wcdb.Cursor;

/**
 * 外勤
 */
public class ODOutdoorManager extends OutdoorBaseManager<CreateOutdoorModel> {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile ODOutdoorManager instance = null;

    private ODOutdoorManager() {
    }

    public static ODOutdoorManager getInstance() {
        if (instance == null) {
            synchronized (ODOutdoorManager.class) {
                if (instance == null) {
                    instance = new ODOutdoorManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void resetInstance() {
        instance = null;
    }

    @Override
    public ContentValues toContentValues(CreateOutdoorModel t) {
        return CreateOutdoorModel.change2ContentValues(t);
    }

    @Override
    public CreateOutdoorModel fromCursor(Cursor cursor) {
        return CreateOutdoorModel.builder(cursor);
    }

    /**
     * Returns null for a null or empty id without querying; otherwise queryOne matches on the
     * userId column.
     */
    public CreateOutdoorModel findByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) return null;
        String where = "userId=?;";
        String[] selectionArgs = new String[]{userId};
        return queryOne(where, selectionArgs);
    }

    /**
     * Removes the user's local outdoor record (every caller clears the session with it). Returns
     * false for a null or empty id without touching the database.
     */
    public boolean hasUser(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        String query = "userId=?;";
        String[] querys = new String[]{userId};
        return delete(query, querys);
    }

    @Override
    public String getTableName() {
        return "od_out_in";
    }

}
