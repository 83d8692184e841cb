/*
 * Holds a task's reminder settings: flags for which groups are reminded and a list of reminder
 * times. Each time is either relative, a count of days, hours or minutes held in ahead, or
 * absolute, a remindTime under ABS_TIME. Static helpers build those times, convert between unit
 * codes and unit label strings, and produce the display text for a reminder.
 */
package com.pelvara.app.oa.projects.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@JsonSerializable
public class TaskRemindModel implements Serializable {

    public long id;
    public boolean remindCreator;
    public boolean remindScope;
    public boolean remindPrincipal;
    public List<TaskRemindTime> reminds;

    /**
     * Which fields matter depends on type. DAY, HOUR and MINUTE use ahead, and ABS_TIME uses
     * remindTime. Times made by buildModel keep id at 0.
     */
    public static class TaskRemindTime implements Serializable {
        public long id;
        public int type;
        public int ahead;
        public long remindTime;

        /**
         * Compares all four fields, id included, so a locally built time and a saved one with the
         * same schedule differ when their ids differ. A null argument throws NullPointerException.
         */
        public boolean equ(TaskRemindTime mArg) {
            return id == mArg.id && type == mArg.type && ahead == mArg.ahead && remindTime == mArg.remindTime;
        }
    }

    /**
     * Builds a relative reminder and leaves id and remindTime at 0. The type is not checked
     * against the RemindType values.
     */
    public static TaskRemindTime buildModel(int type, int ahead) {
        TaskRemindTime m = new TaskRemindTime();
        m.type = type;
        m.ahead = ahead;
        return m;
    }

    /**
     * Builds an absolute reminder with ahead left at 0.
     */
    public static TaskRemindTime buildModel(long remindTime) {
        TaskRemindTime m = new TaskRemindTime();
        m.type = RemindType.ABS_TIME;
        m.remindTime = remindTime;
        return m;
    }

    /**
     * With SOURCE retention the annotation exists only for source-level checks, so any int, such
     * as -1 from getTypeByStr, can still reach methods that declare a RemindType parameter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RemindType {
        int DAY = 4;
        int HOUR = 5;
        int MINUTE = 6;
        int ABS_TIME = 7;
    }

    /**
     * Matches exactly against the literal labels, so null or any other text returns -1 without
     * throwing. The label mapped to HOUR gives 5.
     */
    public static int getTypeByStr(String str) {
        if ("天".equals(str)) {
            return RemindType.DAY;
        }
        if ("小时".equals(str)) {
            return RemindType.HOUR;
        }
        if ("分钟".equals(str)) {
            return RemindType.MINUTE;
        }
        return -1;
    }

    /**
     * Inverse of getTypeByStr for the three relative units. ABS_TIME and unknown codes give an
     * empty string.
     */
    public static String getStrByType(@RemindType int type) {
        switch (type) {
            case RemindType.DAY:
                return "天";
            case RemindType.HOUR:
                return "小时";
            case RemindType.MINUTE:
                return "分钟";
            default:
                return "";
        }
    }

    /**
     * Types outside the switch, such as -1, give an empty string. For ABS_TIME, remindTime is
     * passed to DateUtils as its decimal string, followed by a fixed suffix. For relative types,
     * ahead plus the localized unit fills the task_remind_text format: ahead 3 with DAY passes "3"
     * followed by day_unit.
     */
    public static String getTextByType(Context context, TaskRemindTime model) {
        String str = "";
        switch (model.type) {
            case RemindType.ABS_TIME:
                str = DateUtils.formatDateTime(String.valueOf(model.remindTime)) + " " + "提醒";
                break;
            case RemindType.DAY:
                str = context.getString(R.string.task_remind_text,
                        model.ahead + context.getString(R.string.day_unit));
                break;
            case RemindType.HOUR:
                str = context.getString(R.string.task_remind_text,
                        model.ahead + context.getString(R.string.hour_unit));
                break;
            case RemindType.MINUTE:
                str = context.getString(R.string.task_remind_text,
                        model.ahead + context.getString(R.string.minute_unit));
                break;
        }
        return str;
    }
}
