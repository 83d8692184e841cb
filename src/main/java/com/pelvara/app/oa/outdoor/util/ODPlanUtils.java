package com.pelvara.app.oa.outdoor.util;

import com.pelvara.app.oa.outdoor.model.PlanListRequestModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.lib.sdk.convert.Convert;

import java.util.Calendar;
import java.util.List;

/**
 * 外勤计划的时间工具
 */
public class ODPlanUtils {

    /**
     * 一次同步取回的计划数上限
     */
    private static final int SYNC_LIMIT = 1000;

    /**
     * {年, 月(从0起, 同 Calendar.MONTH), 日}
     */
    public static int[] getDateArray(Calendar calendar) {
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * 按天缓存计划的 key, 如 2024 年 1 月(0) 5 日为 "2024-0-5"
     */
    public static String getDayKey(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }

    /**
     * 计划列表请求: 两个时间点之间(不论先后)的全部计划
     */
    public static String buildTimeFilter(long time1, long time2) {
        return buildUserFilter(null, time1, time2);
    }

    /**
     * 计划列表请求: 两个时间点之间(不论先后)由这些人创建的计划
     */
    public static String buildUserFilter(List<Long> userIds, long time1, long time2) {
        PlanListRequestModel model = new PlanListRequestModel();
        model.startTime = Math.min(time1, time2);
        model.endTime = Math.max(time1, time2);
        model.createdByIds = userIds;
        model.offset = 0;
        model.limit = SYNC_LIMIT;
        return Convert.toJson(model);
    }

    /**
     * 计划的时间段: 当天的只显示时刻, 如 "09:00-11:30"; 其他显示日期, 如 "01-05 09:00-01-06 18:00"
     */
    public static String formatPlanTimeRange(long now, long startAt, long endAt) {
        long todayStart = ODDateUtils.getDayStartMillis(now);
        long tomorrowStart = ODDateUtils.getNextDayStart(now);
        boolean startToday = startAt >= todayStart && startAt < tomorrowStart;
        boolean endToday = endAt >= todayStart && endAt < tomorrowStart;
        String startFormat = startToday ? ODDateUtils.timeFormat : "MM-dd HH:mm";
        String endFormat = endToday ? ODDateUtils.timeFormat : "MM-dd HH:mm";
        if (endAt <= startAt) {
            return ODDateUtils.formatTimestamp(startAt, startFormat);
        }
        return ODDateUtils.formatTimestamp(startAt, startFormat) + "-" + ODDateUtils.formatTimestamp(endAt, endFormat);
    }

    /**
     * {开始时间, 结束时间}, 格式为 "yyyy-MM-dd HH:mm"; 没有结束时间或与开始相同时, 结束为 ""
     */
    public static String[] splitDateRange(long startAt, long endAt) {
        String format = "yyyy-MM-dd HH:mm";
        String start = ODDateUtils.formatTimestamp(startAt, format);
        String end = endAt > startAt ? ODDateUtils.formatTimestamp(endAt, format) : "";
        return new String[]{start, end};
    }
}
