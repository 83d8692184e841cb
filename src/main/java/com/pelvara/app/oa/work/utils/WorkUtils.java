/*
 * Provides two helpers for schedule and scope values. getRemindLabel rebuilds the shared label map
 * in the static StringUtils.remindLabels on every call and then looks up one reminder offset.
 * initRemindLabels can also be called alone to fill that map. parseScopeType turns a scope keyword
 * into an int code.
 */
package com.pelvara.app.oa.work.utils;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.LinkedHashMap;

public class WorkUtils {
    public static String getRemindLabel(Context context, long reminder) {
        // Rebuilding on each call takes labels from the given context's resources at that moment,
        // at the cost of ten string lookups per call.
        initRemindLabels(context);
        // Keys are boxed Long offsets; an offset not in the table, such as -10 minutes (-600000),
        // returns null.
        return StringUtils.remindLabels.get(reminder);
    }

    public static void initRemindLabels(Context context) {
        // Assigns a new map instead of clearing the old one, so code still holding the old map
        // keeps the old labels. LinkedHashMap keeps insertion order, so iteration runs -1, 0, then
        // each offset further from zero.
        StringUtils.remindLabels = new LinkedHashMap<>();
        StringUtils.remindLabels.put(-1L, context.getResources().getString(R.string.schedule_remind_no));
        StringUtils.remindLabels.put(0L, context.getResources().getString(R.string.schedule_remind_ontime));
        // Offsets are negative milliseconds, e.g. -5 * 60 * 1000 = -300000; the L makes the
        // arithmetic long.
        StringUtils.remindLabels.put(-5L * 60 * 1000, context.getResources().getString(R.string.schedule_remind_5mins));
        StringUtils.remindLabels.put(-15L * 60 * 1000, context.getResources().getString(R.string.schedule_remind_15mins));
        StringUtils.remindLabels.put(-30L * 60 * 1000, context.getResources().getString(R.string.schedule_remind_30mins));
        StringUtils.remindLabels.put(-60L * 60 * 1000, context.getResources().getString(R.string.schedule_remind_1hours));
        StringUtils.remindLabels.put(-2 * 60L * 60 * 1000, context.getResources().getString(R.string.schedule_remind_2hours));
        StringUtils.remindLabels.put(-24 * 60L * 60 * 1000, context.getResources().getString(R.string.schedule_remind_1days));
        StringUtils.remindLabels.put(-2 * 24 * 60L * 60 * 1000, context.getResources().getString(R.string.schedule_remind_2days));
        // One week is -7 * 24 * 60 * 60 * 1000 = -604800000 ms.
        StringUtils.remindLabels.put(-7 * 24 * 60L * 60 * 1000, context.getResources().getString(R.string.schedule_remind_1weeks));
    }

    /**
     * null, "all" and any other string map to 0, "mesend" to 1, "tome" to 2 and "copytome" to 3.
     * Matching is case-sensitive, so "ALL" also falls to the default 0.
     */
    public static  int parseScopeType(String str) {
        if(str == null) {
            return 0;
        }

        switch (str) {
            case "tome":
                return 2;
            case "mesend":
                return 1;
            case "all":
                return 0;
            case "copytome":
                return 3;
            default:
                return 0;
        }
    }
}
