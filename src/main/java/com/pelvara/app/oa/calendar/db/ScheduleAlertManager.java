/*
 * Keeps alert records in the schedule_alert table of the shared schedule database through a lazily
 * built singleton manager. It maps ScheduleAlert objects to column values and back, and checks
 * whether an alert for a schedule and time is already stored.
 */
package com.pelvara.app.oa.calendar.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.app.oa.calendar.model.ScheduleAlert;
import com.tencent.wcdb.Cursor;

import java.util.List;

public class ScheduleAlertManager extends ScheduleBaseManager<ScheduleAlert> {
    private volatile static ScheduleAlertManager instance;

    private ScheduleAlertManager() {
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and after
     * resetInstance clears it the next call builds a new manager.
     */
    public static ScheduleAlertManager getInstance() {
        if (instance == null) {
            synchronized (ScheduleAlertManager.class) {
                if (instance == null) {
                    instance = new ScheduleAlertManager();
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
    public ContentValues toContentValues(ScheduleAlert scheduleAlert) {
        return ScheduleAlert.change2ContentValues(scheduleAlert);
    }

    /**
     * A null or empty schedule id gives false without querying. Otherwise both values are bound as
     * strings, e.g. "a1" and 86400000 give {"a1","86400000"}, and any matching row makes the
     * result true.
     */
    public boolean hasAlert(ScheduleAlert alert) {
        if (TextUtils.isEmpty(alert.getScheduleId()))
            return false;
        String zeroMills = String.valueOf(alert.getZeroMills());
        List<ScheduleAlert> alerts = query("schedule_id=? and zeroMills=?", new String[]{alert.getScheduleId(), zeroMills});
        return alerts.size() > 0;
    }

    @Override
    public ScheduleAlert fromCursor(Cursor cursor) {
        return ScheduleAlert.builder(cursor);
    }

    @Override
    public String getTableName() {
        return "schedule_alert";
    }
}
