/*
 * Builds a one-line time-range label from two epoch-millisecond values using the ODDateUtils
 * patterns.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import android.text.TextUtils;

import java.util.Date;

public class StringUtil {

    /**
     * Joins start day, start time, a hyphen, end day and end time with no spaces, in the shape
     * yyyy年MM月dd日HH:mm-yyyy年MM月dd日HH:mm. Any part that formats to null becomes empty, and the end
     * day is written even when it equals the start day.
     */
    public static String formatTimeRange(long start, long end) {
        Date startDate = ODDateUtils.toDate(start);
        Date endDate = ODDateUtils.toDate(end);
        StringBuilder sb = new StringBuilder();
        String startDay = ODDateUtils.formatDate(startDate, ODDateUtils.chineseDateFormat);
        String startTime = ODDateUtils.formatDate(startDate, ODDateUtils.timeFormat);
        String endDay = ODDateUtils.formatDate(endDate, ODDateUtils.chineseDateFormat);
        String endTime = ODDateUtils.formatDate(endDate, ODDateUtils.timeFormat);
        sb.append(TextUtils.isEmpty(startDay) ? "" : startDay)
          .append(TextUtils.isEmpty(startTime) ? "" : startTime)
          .append("-")
          .append(TextUtils.isEmpty(endDay) ? "" : endDay)
          .append(TextUtils.isEmpty(endTime) ? "" : endTime);
        return sb.toString();
    }

}
