/*
 * Pairs a plan id with a long zeroMills value and maps it to and from a database row whose columns
 * are plan_id and zeroMills.
 */
package com.pelvara.app.oa.outdoor.model;

import android.content.ContentValues;
import android.database.Cursor;

public class ODPlanAlert {
    private String planId;
    private long zeroMills;

    public ODPlanAlert(String planId, long zeroMills){
        this.planId = planId;
        this.zeroMills = zeroMills;
    }

    /**
     * Returns null for a null or closed cursor. Otherwise it reads the row the cursor currently
     * points at, so the cursor must already be moved onto a row.
     */
    public static ODPlanAlert builder(Cursor cursor){
        if (cursor != null && !cursor.isClosed()) {
            String planId = cursor.getString(cursor.getColumnIndex("plan_id"));
            long zeroMills = cursor.getLong(cursor.getColumnIndex("zeroMills"));
            return new ODPlanAlert(planId, zeroMills);
        }
        return null;
    }

    /**
     * Uses the same column names that builder reads, so a row written from these values rebuilds
     * an equal pair.
     */
    public static ContentValues change2ContentValues(ODPlanAlert alert){
        ContentValues values = new ContentValues();
        values.put("plan_id", alert.planId);
        values.put("zeroMills", alert.zeroMills);
        return values;
    }

    public String getPlanId() {
        return planId;
    }

    public long getZeroMills() {
        return zeroMills;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setZeroMills(long zeroMills) {
        this.zeroMills = zeroMills;
    }
}
