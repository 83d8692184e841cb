/*
 * Key-value store of sync markers in the versions table, with one row per name and its value
 * stored as text. saveVersion replaces the row for a name, and reads fall back to a default when
 * no row exists. CrmDataFetcher compares the customer_dict value with a server version to decide
 * whether new customer dictionaries are saved.
 */
package com.pelvara.app.oa.crm.db;

import android.content.ContentValues;

import com.pelvara.app.oa.crm.model.VersionModel;
import com.tencent.wcdb.Cursor;

public class SyncVersionManager extends CRMDaoManager<VersionModel> {
    private static volatile SyncVersionManager instance;

    private SyncVersionManager() {

    }

    public static SyncVersionManager getInstance() {
        if (instance == null) {
            synchronized (SyncVersionManager.class) {
                if (instance == null)
                    instance = new SyncVersionManager();
            }
        }
        return instance;
    }

    @Override
    public VersionModel fromCursor(Cursor cursor) {
        return VersionModel.builder(cursor);
    }

    @Override
    public ContentValues toContentValues(VersionModel model) {
        return VersionModel.change2ContentValues(model);
    }

    @Override
    public void resetInstance() {
        instance = null;
    }

    @Override
    public String getTableName() {
        return "versions";
    }

    public void saveVersion(String versionName, String version) {
        VersionModel model = new VersionModel();
        model.name = versionName;
        model.version = version;
        replace(model);
    }

    public String getVersion(String versionName) {
        // "0" is the default so that a never-synced dictionary compares as older than any positive
        // server version.
        return getVersionOrDefault(versionName, "0");
    }

    public String getVersionOrDefault(String versionName, String defaultValue) {
        // A null name returns the default without querying the table.
        if (versionName == null) {
            return defaultValue;
        }
        VersionModel model = queryOne("name=?", new String[]{versionName});
        // A row that exists but holds a null version returns null, not the default.
        return model != null ? model.version : defaultValue;
    }

    public void resetDefaults() {
        // Zeroing both entries means the next customer dictionary response with any positive
        // version is saved through the check in CrmDataFetcher.
        saveVersion("customer_dict", "0");
        saveVersion("customer_status_default", "0");
    }
}
