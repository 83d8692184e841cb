/*
 * Singleton DAO for the outdoor_plan table that converts rows through ODPlanModel and adds lookup
 * by id and bulk saving to the inherited query methods. Like the other outdoor managers,
 * OutdoorHelper.clearInstance discards it through resetInstance.
 */
package com.pelvara.app.oa.outdoor.db;

import android.content.ContentValues;

import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.tencent.wcdb.Cursor;

import java.util.List;

public class ODPlanManager extends OutdoorBaseManager<ODPlanModel> {
    private static volatile ODPlanManager instance = null;

    private ODPlanManager() {
    }

    public static ODPlanManager getInstance() {
        if (instance == null) {
            synchronized (ODPlanManager.class) {
                if (instance == null) {
                    instance = new ODPlanManager();
                }
            }
        }
        return instance;
    }

    @Override
    public List<ODPlanModel> queryAll() {
        // Sorts by startAt and breaks ties by createdAt, both ascending, so two plans with the
        // same startAt come back in creation order.
        return query(null,null,null,null,null,"startAt ASC,createdAt ASC", null);
    }

    @Override
    public void resetInstance() {
        instance = null;
    }

    @Override
    public ContentValues toContentValues(ODPlanModel t) {
        return t.change2ContentValues();
    }

    @Override
    public ODPlanModel fromCursor(Cursor cursor) {
        return ODPlanModel.builder(cursor);
    }

    public ODPlanModel findById(String id) {
        if (id == null) {
            return null;
        }
        String filter = "id=?";
        String[] selectorValue = new String[]{
                id,
        };
        return queryOne(filter, selectorValue);
    }

    /**
     * Inserts each plan, or replaces the stored one with the same id.
     */
    public void savePlans(List<ODPlanModel> plans) {
        // A null list throws NullPointerException here; an empty list does nothing.
        for (ODPlanModel plan : plans) {
            replace(plan);
        }
    }

    /**
     * Calls insert for each plan where savePlans calls replace; a null list throws
     * NullPointerException.
     */
    public void insertAll(List<ODPlanModel> plans) {
        for (ODPlanModel plan : plans) {
            insert(plan);
        }
    }

    @Override
    public String getTableName() {
        return "outdoor_plan";
    }

}
