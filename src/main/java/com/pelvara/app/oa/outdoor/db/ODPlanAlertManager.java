/*
 * Singleton DAO for the outdoor_plan_alert table, which OutdoorHelper defines with id, plan_id and
 * zeroMills columns. Rows are converted through ODPlanAlert's static change2ContentValues and
 * builder. resetInstance lets OutdoorHelper.clearInstance drop the singleton, so a later
 * getInstance binds to the current database.
 */
package com.pelvara.app.oa.outdoor.db;

import android.content.ContentValues;

import com.pelvara.app.oa.outdoor.model.ODPlanAlert;
import com.tencent.wcdb.Cursor;

public class ODPlanAlertManager extends OutdoorBaseManager<ODPlanAlert> {
    private static volatile ODPlanAlertManager instance = null;

    private ODPlanAlertManager() {
    }

    public static ODPlanAlertManager getInstance() {
        if (instance == null) {
            synchronized (ODPlanAlertManager.class) {
                if (instance == null) {
                    instance = new ODPlanAlertManager();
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
    public ContentValues toContentValues(ODPlanAlert t) {
        return ODPlanAlert.change2ContentValues(t);
    }

    @Override
    public ODPlanAlert fromCursor(Cursor cursor) {
        return ODPlanAlert.builder(cursor);
    }

    @Override
    public String getTableName() {
        return "outdoor_plan_alert";
    }

}
