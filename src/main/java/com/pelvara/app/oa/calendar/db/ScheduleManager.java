/*
 * Manages schedule rows in the schedule table through a lazily built singleton. It looks rows up
 * by id, writes lists of schedules one row at a time, and converts ScheduleData to and from column
 * values. The helper's release clears its singleton.
 */
package com.pelvara.app.oa.calendar.db;

import android.content.ContentValues;

import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.tencent.wcdb.Cursor;

import java.util.List;

public class ScheduleManager extends ScheduleBaseManager<ScheduleData> {
    private volatile static ScheduleManager instance;

    private ScheduleManager() {
    }

    public static ScheduleManager getInstance() {
        if (instance == null) {
            synchronized (ScheduleManager.class) {
                if (instance == null) {
                    instance = new ScheduleManager();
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
     * A null id gives false without querying. Otherwise the result is true when queryOne returns a
     * row whose id matches.
     */
    public boolean existsById(String id) {
        if (id == null)
            return false;
        return queryOne("id=?", new String[]{id}) != null;
    }

    @Override
    public ContentValues toContentValues(ScheduleData scheduleData) {
        return scheduleData.change2ContentValues();
    }

    @Override
    public ScheduleData fromCursor(Cursor cursor) {
        return ScheduleData.builder(cursor);
    }

    public ScheduleData getById(String id) {
        if (id == null)
            return null;
        return queryOne("id=?", new String[]{id});
    }

    /**
     * Null data gives false without touching the database. Otherwise the result is true when
     * update reports at least one affected row for the data's id.
     */
    public boolean delete(ScheduleData data) {
        if(data != null) {
            return update(data, "id=?", new String[]{data.getId()}) > 0;
        }
        return false;
    }

    /**
     * Inserts each schedule, or replaces the stored one with the same id.
     */
    public void saveOrUpdateAll(List<ScheduleData> schedules) {
        for (ScheduleData schedule : schedules) {
            replace(schedule);
        }
    }

    /**
     * Calls insert for each schedule, where saveOrUpdateAll calls replace. An empty list writes
     * nothing.
     */
    public void insertAll(List<ScheduleData> schedules) {
        for (ScheduleData schedule : schedules) {
            insert(schedule);
        }
    }

    @Override
    public String getTableName() {
        return "schedule";
    }
}
