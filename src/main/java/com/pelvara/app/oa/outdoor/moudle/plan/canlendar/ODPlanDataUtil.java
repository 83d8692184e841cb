/*
 * Keeps a per-day, in-memory cache of outdoor plans for the calendar, in two tiers. The primary
 * tier holds plans without a user filter and is mirrored in the local database through
 * ODPlanManager. The secondary tier holds plans for a chosen set of user ids and lives only in
 * memory. Each plan is split into one entry per calendar day it covers and stored as plan id → day
 * key → plan, and a day index (day key → plans) is rebuilt from that after every change. Min/max
 * cache times record the fetched span, and startSync must set them before getPlansForDate returns
 * anything. Writes and server results go into the database and cache, then notifyDataRefreshed
 * tells listeners.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.canlendar;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.event.SyncCalendarStatusEvent;
import com.pelvara.app.oa.outdoor.db.ODPlanManager;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.RequestResultModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.util.ODPlanUtils;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 外勤计划-类
 */

public class ODPlanDataUtil {

    /**
     * Tag passed to every PelvaraLog call in this class.
     */
    public static final String logTag = "ODPlanDataUtil";

    /**
     * Holder idiom: the JVM initializes this nested class only on the first getInstance call, so
     * the singleton is built lazily and exactly once without explicit locking.
     */
    private static class ODPlanDataUtilHolder {
        private static ODPlanDataUtil instance = new ODPlanDataUtil();
    }

    public static ODPlanDataUtil getInstance() {
        return ODPlanDataUtilHolder.instance;
    }

    //最大缓存时间:日历右滑
    private long maxCacheTime = 0L;
    //最小缓存时间:日历左滑
    private long minCacheTime = 0L;

    //二级缓存
    //最大缓存时间:日历右滑
    private long maxSelectedCacheTime = 0L;
    //最小缓存时间:，日历左滑
    private long minSelectedCacheTime = 0L;


    /**
     * Returns 1 when the day is at or after maxCacheTime and -1 when at or before minCacheTime, so
     * both bounds count as outside and start a fetch. Only 0 lets getPlansForDate read the primary
     * day index.
     */
    private int compareDateToCache(int year, int month, int day) {
        long time = CalendarUtil.getTimeInMillisByYMD(year, month, day);
        if (time >= maxCacheTime) {
            return 1;
        } else if (time <= minCacheTime) {
            return -1;
        }
        return 0;
    }

    /**
     * Same test against the secondary bounds, except that a day equal to maxSelectedCacheTime
     * counts as inside (strict >) while the lower bound stays inclusive.
     */
    private int compareDateToSelected(int year, int month, int day) {
        long time = CalendarUtil.getTimeInMillisByYMD(year, month, day);
        PelvaraLog.debug(logTag, "当前时间:" + ODDateUtils.formatTimestamp(time, ODDateUtils.dateFormat));
        PelvaraLog.debug(logTag, "maxSelectedCacheTime:" + ODDateUtils.formatTimestamp(maxSelectedCacheTime, ODDateUtils.dateFormat));
        PelvaraLog.debug(logTag, "minSelectedCacheTime:" + ODDateUtils.formatTimestamp(minSelectedCacheTime, ODDateUtils.dateFormat));
        if (time > maxSelectedCacheTime) {
            return 1;
        } else if (time <= minSelectedCacheTime) {
            return -1;
        }
        return 0;
    }

    //做一级缓存(计划id -> 日期 -> 计划)
    private Map<String, LinkedHashMap<String, ODPlanModel>> primaryPlanCache;
    //做二级缓存(计划id -> 日期 -> 计划)
    private Map<String, LinkedHashMap<String, ODPlanModel>> secondaryPlanCache;

    //直接根据日期索引计划
    private Map<String, List<ODPlanModel>> primaryDayIndex;

    /**
     * 将计划存入二级缓存索引
     *
     * @param key
     * @param model
     */
    private void addToSecondaryDayIndex(String key, ODPlanModel model) {
        // The list for a day is created on first use, so a day key exists in the index only while
        // at least one plan falls on that day.
        List<ODPlanModel> models = secondaryDayIndex.get(key);
        if (models == null) {
            models = new ArrayList<>();
            secondaryDayIndex.put(key, models);
        }
        models.add(model);
    }

    /**
     * Order matters: the database row is replaced first, then every day entry of the old version
     * is dropped before re-splitting. The whole index is rebuilt, so the cost grows with the total
     * number of cached plans, not just this one.
     */
    private synchronized void addPlanToCache(ODPlanModel model) {
        ODPlanManager.getInstance().replace(model);//修改数据库
        String planId = model.getId();

        // putPlanInPrimaryCache merges into an existing per-plan map, so without this removal a
        // plan whose dates moved would keep its old days as well.
        if (primaryPlanCache.containsKey(planId)) {
            primaryPlanCache.remove(planId);//移除旧的计划缓存
        }
        cachePlanByDay(model);//按天缓存计划

        rebuildDayIndex();//重新创建索引
    }

    /**
     * A cached id is replaced in place, and an unknown id goes through addPlanToCache. Both paths
     * write the database, re-split the plan by day and rebuild the primary index.
     */
    private synchronized void updatePlanInCache(String id, ODPlanModel newModel) {
        if (primaryPlanCache.containsKey(id)) {
            ODPlanManager.getInstance().replace(newModel);
            primaryPlanCache.remove(id);//移除旧的计划缓存
            cachePlanByDay(newModel);
            rebuildDayIndex();//重新创建索引
        } else {
            addPlanToCache(newModel);
        }
    }

    /**
     * Deletes the database row by id and all day entries of the plan, then reindexes. Only the
     * primary tier and the database change here.
     */
    private synchronized void removePlanFromCache(String id) {
        ODPlanManager.getInstance().delete("id=?", new String[]{id});
        primaryPlanCache.remove(id);
        rebuildDayIndex();
    }

    /**
     * 更新本地缓存
     */
    private synchronized void replacePlansInCache(List<ODPlanModel> data) {
        ODPlanManager.getInstance().savePlans(data);//修改数据库
        cachePlansByDay(data);
        rebuildDayIndex();
    }

    /**
     * Secondary-tier counterpart of replacePlansInCache with no database write, since that tier is
     * memory only.
     */
    private synchronized void addPlansToSecondaryCache(List<ODPlanModel> data) {
        cachePlansBySecondaryDay(data);
        rebuildSecondaryDayIndex();
    }

    /**
     * 将计划存入一级缓存索引
     *
     * @param key
     * @param model
     */
    private void addToDayIndex(String key, ODPlanModel model) {
        // Day lists are created lazily, as in addToSecondaryDayIndex.
        List<ODPlanModel> models = primaryDayIndex.get(key);
        if (models == null) {
            models = new ArrayList<>();
            primaryDayIndex.put(key, models);
        }
        models.add(model);
    }

    /**
     * Rebuilt from scratch each time, so the index can never drift from primaryPlanCache. Plan
     * order within a day follows HashMap iteration and is unspecified, which is why
     * getPlansForDate sorts on read.
     */
    private synchronized void rebuildDayIndex() {
        primaryDayIndex.clear();
        for (HashMap<String, ODPlanModel> eachPlanMap : primaryPlanCache.values()) {
            Set<String> strings = eachPlanMap.keySet();
            for (String key : strings) {
                addToDayIndex(key, eachPlanMap.get(key));
            }
        }
    }

    /**
     * Builds the create/update request body. title, startAt and endAt are always sent. Optional
     * strings are sent only when non-empty, mapServiceVendor only together with a coordinate, and
     * relate and owner only when non-empty. A null model yields an empty string.
     */
    private String buildPlanJson(ODPlanModel model) {
        if (model != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("title", model.getTitle());
            if (!TextUtils.isEmpty(model.getContent())) {
                params.put("content", model.getContent());
            }
            params.put("startAt", model.getStartAt());
            params.put("endAt", model.getEndAt());
            if (!TextUtils.isEmpty(model.getCoordinate())) {
                params.put("coordinate", model.getCoordinate());
                params.put("mapServiceVendor", model.getMapServiceVendor());
            }
            if (!TextUtils.isEmpty(model.getPlace())) {
                params.put("place", model.getPlace());
            }
            if (!TextUtils.isEmpty(model.getPoi())) {
                params.put("poi", model.getPoi());
            }
            if (!TextUtils.isEmpty(model.getProvince())) {
                params.put("province", model.getProvince());
            }
            if (!TextUtils.isEmpty(model.getCity())) {
                params.put("city", model.getCity());
            }
            if (!TextUtils.isEmpty(model.getDistrict())) {
                params.put("district", model.getDistrict());
            }
            if (!model.getRelate().isEmpty()) {
                params.put("relate", model.getRelate());
            }
            if (!CollectionUtils.isEmpty(model.getOwner())) {
                params.put("owner", model.getOwner());
            }
            return Convert.toJson(params);
        }
        return "";
    }


    /**
     * A null model returns at once and never calls the callback. Cache and database change only
     * when the server answers with data.result true, and a false or missing result calls neither
     * onSuccess nor onError here.
     */
    public void deletePlan(final ODPlanModel model, final NetCallback callback) {

        if (model == null)
            return;

        PelvaraRestClient.delete("outdoorPlan/" + model.getId()).execute(new WbgResponseCallback<WbgResponse<RequestResultModel>>() {

            @Override
            public void onSuccess(WbgResponse<RequestResultModel> response) {
                super.onSuccess(response);
                // start/end only time the cache update for the log line.
                long start = System.currentTimeMillis();
                if (response.data != null && response.data.result) {
                    removePlanFromCache(model.getId());
                    notifyDataRefreshed();
                    callback.onSuccess(model);
                    long end = System.currentTimeMillis();
                    PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[计划缓存]删除1条日程，耗时%d(ms)!", end - start));
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }

    /**
     * 将计划按天存入一级缓存
     *
     * @param model
     */
    private void cachePlanByDay(ODPlanModel model) {
        // Plans with a null or empty id are skipped, because the id is the outer cache key.
        if (model == null || model.getId() == null || TextUtils.isEmpty(model.getId())) {
            return;
        }

        // The calendar is moved to the last millisecond of the start day, the boundary against
        // which endAt is tested and that the loop steps forward one day at a time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(model.getStartAt());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        //定位到开始当天的最后一刻
        int[] timeArray = ODPlanUtils.getDateArray(calendar);
        // Worked example: start Mar 3 09:00, end Mar 3 18:00 is before Mar 3 23:59:59.999, so one
        // entry with dayType 0. Start Mar 3 09:00, end Mar 5 10:00 gives Mar 3 as type 1. The loop
        // then writes Mar 4 and Mar 5 as type 3 and stops once the calendar reaches Mar 5
        // 23:59:59.999. The last-day step then overwrites the Mar 5 key with type 2.
        if (model.getEndAt() < calendar.getTimeInMillis()) {
            //单天计划
            ODPlanModel singleDayTask = ODPlanModel.builder(model);
            singleDayTask.setDayType(0);
            putPlanInPrimaryCache(singleDayTask, timeArray);
        } else {
            //1、跨天计划的第一天
            ODPlanModel firstDayTask = ODPlanModel.builder(model);
            firstDayTask.setDayType(1);
            putPlanInPrimaryCache(firstDayTask, timeArray);

            //2、中间的天
            while (model.getEndAt() > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DATE, 1);
                timeArray = ODPlanUtils.getDateArray(calendar);
                ODPlanModel dayMidTask = ODPlanModel.builder(model);
                dayMidTask.setDayType(3);
                putPlanInPrimaryCache(dayMidTask, timeArray);
            }

            //3、最后一天
            timeArray = ODPlanUtils.getDateArray(calendar);
            ODPlanModel lastDayTask = ODPlanModel.builder(model);
            lastDayTask.setDayType(2);
            putPlanInPrimaryCache(lastDayTask, timeArray);
        }
    }

    /**
     * A null or empty list is a no-op, and items are split one at a time by cachePlanByDay.
     */
    private void cachePlansByDay(List<ODPlanModel> planList) {
        if (planList == null || planList.isEmpty()) {
            return;
        }

        for (ODPlanModel planModel : planList) {
            cachePlanByDay(planModel);
        }
    }

    /**
     * Secondary-tier counterpart of rebuildDayIndex, cleared and refilled from secondaryPlanCache.
     */
    private synchronized void rebuildSecondaryDayIndex() {
        secondaryDayIndex.clear();
        for (HashMap<String, ODPlanModel> eachPlanMap : secondaryPlanCache.values()) {
            Set<String> strings = eachPlanMap.keySet();
            for (String key : strings) {
                addToSecondaryDayIndex(key, eachPlanMap.get(key));
            }
        }
    }

    /**
     * 将计划按天存入二级缓存
     *
     * @param model
     */
    private void cachePlanBySecondaryDay(ODPlanModel model) {
        // Same day-splitting and dayType rules as cachePlanByDay (0 single, 1 first, 3 middle, 2
        // last), writing into the secondary tier.
        if (model == null || model.getId() == null || TextUtils.isEmpty(model.getId())) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(model.getStartAt());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        //定位到开始当天的最后一刻
        int[] timeArray = ODPlanUtils.getDateArray(calendar);
        if (model.getEndAt() < calendar.getTimeInMillis()) {
            //单天计划
            ODPlanModel singleDayTask = ODPlanModel.builder(model);
            singleDayTask.setDayType(0);
            putPlanInSecondaryCache(singleDayTask, timeArray);
        } else {
            //1、跨天计划的第一天
            ODPlanModel firstDayTask = ODPlanModel.builder(model);
            firstDayTask.setDayType(1);
            putPlanInSecondaryCache(firstDayTask, timeArray);

            //2、中间的天
            while (model.getEndAt() > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DATE, 1);
                timeArray = ODPlanUtils.getDateArray(calendar);
                ODPlanModel dayMidTask = ODPlanModel.builder(model);
                dayMidTask.setDayType(3);
                putPlanInSecondaryCache(dayMidTask, timeArray);
            }

            //3、最后一天
            timeArray = ODPlanUtils.getDateArray(calendar);
            ODPlanModel lastDayTask = ODPlanModel.builder(model);
            lastDayTask.setDayType(2);
            putPlanInSecondaryCache(lastDayTask, timeArray);
        }
    }

    /**
     * A null or empty list is a no-op.
     */
    private void cachePlansBySecondaryDay(List<ODPlanModel> planList) {
        if (planList == null || planList.isEmpty()) {
            return;
        }

        for (ODPlanModel planModel : planList) {
            cachePlanBySecondaryDay(planModel);
        }
    }

    //二级缓存
    private Map<String, List<ODPlanModel>> secondaryDayIndex;

    /**
     * Notified in registration order by notifyDataRefreshed. addScheduleDataChangeListener keeps
     * entries unique by equals.
     */
    private List<OnScheduleDataChangeListener> scheduleChangeListeners;

    /**
     * timeArray is read as {year, month, day} to form the day key. A LinkedHashMap keeps the days
     * in the order cachePlanByDay writes them, and a repeated day key replaces its earlier entry.
     */
    private void putPlanInPrimaryCache(ODPlanModel plan, int[] timeArray) {
        LinkedHashMap<String, ODPlanModel> oneOfTasks = primaryPlanCache.get(plan.getId());
        if (oneOfTasks == null) {
            oneOfTasks = new LinkedHashMap<>();
            primaryPlanCache.put(plan.getId(), oneOfTasks);
        }
        oneOfTasks.put(ODPlanUtils.getDayKey(timeArray[0], timeArray[1], timeArray[2]), plan);
    }

    /**
     * 将计划存入二级缓存
     *
     * @param plan
     * @param timeArray
     */
    private void putPlanInSecondaryCache(ODPlanModel plan, int[] timeArray) {
        // Secondary-tier twin of putPlanInPrimaryCache, with the same key and overwrite rules.
        LinkedHashMap<String, ODPlanModel> oneOfTasks = secondaryPlanCache.get(plan.getId());
        if (oneOfTasks == null) {
            oneOfTasks = new LinkedHashMap<>();
            secondaryPlanCache.put(plan.getId(), oneOfTasks);
        }
        oneOfTasks.put(ODPlanUtils.getDayKey(timeArray[0], timeArray[1], timeArray[2]), plan);
    }

    //同步状态:0初始,1同步中,2成功,3失败
    private AtomicInteger syncStatus;
    /**
     * Receives today's primary-tier plans on every notifyDataRefreshed, and is skipped while null.
     */
    private OnDataReceivedListener dataReceivedListener;

    /**
     * Adds every database plan to the primary cache without clearing it first. startSync runs it
     * on a background thread, and synchronized keeps it from interleaving with the other
     * synchronized cache edits.
     */
    private synchronized void loadPlansFromDb() {
        List<ODPlanModel> listData = ODPlanManager.getInstance().queryAll();
        cachePlansByDay(listData);
        rebuildDayIndex();
    }

    /**
     * Wipes and refills the database before filling the cache. The type 0 branch of
     * syncPlansFromServer clears the in-memory maps beforehand, so the cache ends up equal to the
     * server list.
     */
    private synchronized void replaceAllPlans(List<ODPlanModel> plans) {
        ODPlanManager.getInstance().deleteAll();
        ODPlanManager.getInstance().insertAll(plans);
        cachePlansByDay(plans);
        rebuildDayIndex();
    }

    /**
     * Memory-only fill of the secondary tier. The type 1 branch clears it first.
     */
    private synchronized void cacheSecondaryPlans(List<ODPlanModel> plans) {
        cachePlansBySecondaryDay(plans);
        rebuildSecondaryDayIndex();
    }

    /**
     * 获取指定日期的计划，日期超出缓存范围时向服务器拉取
     *
     * @param year    日历年
     * @param month   日历月
     * @param day     日历日
     * @param userIds 用户id集
     * @return List<ODPlanModel>
     */
    public synchronized List<ODPlanModel> getPlansForDate(int year, int month, int day, List<Long> userIds) {
        // Returns null while the matching bounds are unset, when the day lies outside them, or
        // when the day has no plans. An out-of-range day moves one bound to that month's edge and
        // starts an asynchronous fetch. Callers query again after notifyDataRefreshed. month goes
        // straight into Calendar.set, so it uses Calendar's zero-based months, as
        // notifyDataRefreshed passes Calendar.MONTH.
        List<ODPlanModel> listData = null;
        if (userIds == null || userIds.isEmpty()) {//从一级缓存中获取
            if (maxCacheTime == 0 || minCacheTime == 0) {
                return null;
            }
            int compare = compareDateToCache(year, month, day);
            if (compare == 0) {
                listData = primaryDayIndex.get(ODPlanUtils.getDayKey(year, month, day));
                if (listData != null && listData.size() > 0) {
                    // Sorts the index list in place using its first element as the Comparator, so
                    // ODPlanModel must implement Comparator<ODPlanModel>.
                    Collections.sort(listData, listData.get(0));
                }
            } else if (compare > 0) {//向后查询缓存没有的计划
                // Example: bounds Jan 1 to Mar 31 and a query for Apr 10 give compare 1. The old
                // maximum starts the filter, the new maximum becomes the end of April, type 2
                // merges the result, and this call returns null.
                long start = maxCacheTime;
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                maxCacheTime = CalendarUtil.getCurrentMonthEndDay(calendar.getTimeInMillis());//更新最大缓存时间
                String filter = ODPlanUtils.buildTimeFilter(start, maxCacheTime);
                syncPlansFromServer(filter, 2, null);//向后刷新
            } else if (compare < 0) {//向前查询缓存没有的计划
                // Backward case: the fetch window lies between the old minimum and the start of
                // the queried month, and type 3 merges into the primary tier.
                long end = minCacheTime;
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                minCacheTime = CalendarUtil.getCurrentMonthStartDay(calendar.getTimeInMillis());
                String filter = ODPlanUtils.buildTimeFilter(end, minCacheTime);
                syncPlansFromServer(filter, 3, null);
            }
        } else {
            // With user ids the secondary bounds and index are used, and fetches carry the user
            // filter with types 4 and 5.
            if (maxSelectedCacheTime == 0 || minSelectedCacheTime == 0) {
                return null;
            }
            int compare = compareDateToSelected(year, month, day);
            if (compare == 0) {
                listData = secondaryDayIndex.get(ODPlanUtils.getDayKey(year, month, day));
                if (listData != null && listData.size() > 0) {
                    Collections.sort(listData, listData.get(0));
                }
            } else if (compare > 0) {//向后查询缓存没有的计划
                long start = maxSelectedCacheTime;
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                maxSelectedCacheTime = CalendarUtil.getCurrentMonthEndDay(calendar.getTimeInMillis());//更新最大缓存时间
                String filter = ODPlanUtils.buildUserFilter(userIds, start, maxSelectedCacheTime);
                syncPlansFromServer(filter, 4, null);//向后刷新
            } else if (compare < 0) {//向前查询缓存没有的计划
                long end = minSelectedCacheTime;
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                minSelectedCacheTime = CalendarUtil.getCurrentMonthStartDay(calendar.getTimeInMillis());
                String filter = ODPlanUtils.buildUserFilter(userIds, end, minSelectedCacheTime);
                syncPlansFromServer(filter, 5, null);
            }
        }
        return listData;
    }

    /**
     * A null plan returns without calling the callback. On success the plan returned by the
     * server, which carries its id, is cached rather than the local argument.
     */
    public void createPlan(ODPlanModel plan, final NetCallback callback) {

        if (plan == null) {
            return;
        }

        BaseBodyRequest request = PelvaraRestClient.post("outdoorPlan");
        request.body(buildPlanJson(plan));
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<ODPlanModel>>() {

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }

            @Override
            public void onSuccess(WbgResponse<ODPlanModel> response) {
                super.onSuccess(response);
                long start = System.currentTimeMillis();
                if (response != null && response.data != null) {
                    ODPlanModel data = response.data;
                    addPlanToCache(data);

                    long end = System.currentTimeMillis();
                    PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[外勤计划缓存]添加1条计划，耗时%d(ms)!", end - start));
                    notifyDataRefreshed();//通知刷新
                    callback.onSuccess(response.data);
                }
            }
        });
    }

    /**
     * 按时间段拉取计划
     * @param userIds 用户Ids
     * @param listLayer 刷新接口
     * @param start 时间
     * @param end 时间
     */
    public void fetchPlans(final ListLayer listLayer, long start, long end, List<Long> userIds) {
        // Type 6 (no user ids) merges into the primary tier and the database, and type 7 merges
        // into the secondary tier. Neither touches the cache bounds, syncStatus or
        // notifyDataRefreshed.
        final int requestType;
        if (userIds == null || userIds.isEmpty()) {
            requestType = 6;
        } else {
            requestType = 7;
        }

        BaseBodyRequest request = PelvaraRestClient.post("outdoorPlan/list");
        // buildUserFilter is used even for type 6, with an empty or null id list.
        request.body(ODPlanUtils.buildUserFilter(userIds, start, end));
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ODPlanModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ODPlanModel>> response) {
                super.onSuccess(response);
                if (response != null && response.data != null && response.data.items != null) {
                    List<ODPlanModel> listData = response.data.items;
                    if (requestType == 6) {
                        replacePlansInCache(listData);
                    } else {
                        addPlansToSecondaryCache(listData);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Refreshing in onFinish rather than onSuccess lets the layer redraw whatever the
                // request outcome.
                listLayer.refreshData();
            }
        });
    }

    /**
     * 补充计划关联信息
     *
     * @param planIds 计划id
     * @param datas   关联对象
     */
    public synchronized void relateOutdoorData(List<Long> planIds, List<AssociateData> datas) {
        // Works only locally: each plan is loaded from the database, not the cache, and no request
        // is sent. Null ids and plans missing from the database are skipped. Each updated plan is
        // written back through updatePlanInCache and followed by its own notifyDataRefreshed.
        if (datas == null || datas.isEmpty()) {
            return;
        }

        if (planIds != null) {
            for (Long id : planIds) {//循环遍历更新ids，用于多计划更新
                if (id == null) {
                    continue;
                }
                ODPlanModel plan = ODPlanManager.getInstance().findById(String.valueOf(id));
                if (plan == null) {
                    continue;
                }
                RelateModel relate = plan.getRelate();
                if (relate == null) {
                    relate = new RelateModel();
                }

                //追加传入的关联数据
                if (relate.outdoor == null) {
                    relate.outdoor = datas;
                } else {
                    relate.outdoor.addAll(datas);
                }

                // Status codes: 1 when the plan has outdoor associations, otherwise 2 if its end
                // time has passed and 0 if not.
                if (relate.outdoor != null && relate.outdoor.size() > 0) {
                    plan.setStatus(1);
                } else {
                    if (plan.getEndAt() < System.currentTimeMillis()) {
                        plan.setStatus(2);
                    } else {
                        plan.setStatus(0);
                    }
                }
                updatePlanInCache(plan.getId(), plan);
                notifyDataRefreshed();
            }
        }
    }

    /**
     * 本地数据有更改
     */
    public void notifyDataRefreshed() {
        // Listeners get no data and are expected to re-query. Today's primary-tier plans go to
        // dataReceivedListener, and that list is null before startSync or when today is outside
        // the bounds. In the latter case the lookup itself starts a fetch. The log counts day keys
        // in the primary index.
        long start = System.currentTimeMillis();
        for (int i = 0; i < scheduleChangeListeners.size(); i++) {
            scheduleChangeListeners.get(i).onScheduleDataChanged();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        List<ODPlanModel> listData = getPlansForDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), null);//当前时间的计划

        if (dataReceivedListener != null) {
            dataReceivedListener.onDataReceived(listData);
        }

        long end = System.currentTimeMillis();
        PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[计划刷新]刷新%d天计划，耗时%d(ms)!", primaryDayIndex.size(), end - start));
    }

    public void addScheduleDataChangeListener(OnScheduleDataChangeListener scheduleDataChangeListener) {
        // Equal listeners are registered only once. Listeners are held until removed or clearAll.
        if (scheduleChangeListeners.contains(scheduleDataChangeListener)) {
            return;
        }
        scheduleChangeListeners.add(scheduleDataChangeListener);
    }

    /**
     * Removal goes by equals, and an unregistered listener leaves the list unchanged.
     */
    public void removeScheduleDataChangeListener(OnScheduleDataChangeListener scheduleDataChangeListener) {
        scheduleChangeListeners.remove(scheduleDataChangeListener);
    }

    /**
     * An empty filter returns without any request, callback or status change. Type codes: 0 full
     * primary replace (memory and database), 1 full secondary replace, 2/3/6 primary merge with
     * database save, 4/5 secondary merge. Any other code caches nothing but still notifies and
     * reports success. The callback gets only onError and onFinish.
     */
    public void syncPlansFromServer(String filter, final int type, final NetCallback callback) {
        if (TextUtils.isEmpty(filter)) {
            return;
        }

        BaseBodyRequest request = PelvaraRestClient.post("outdoorPlan/list");
        request.body(filter);
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ODPlanModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ODPlanModel>> response) {
                super.onSuccess(response);
                // A missing body marks the sync as failed (3) but posts no
                // SyncCalendarStatusEvent.
                if (response == null || response.data == null) {
                    syncStatus.set(3);
                    return;
                }
                long start = System.currentTimeMillis();

                List<ODPlanModel> listData = response.data.items;
                switch (type) {
                    case 0:
                        //一级缓存全量同步
                        primaryPlanCache.clear();
                        primaryDayIndex.clear();
                        replaceAllPlans(listData);//网络
                        break;
                    case 1:
                        secondaryPlanCache.clear();
                        secondaryDayIndex.clear();
                        cacheSecondaryPlans(listData);
                        break;
                    case 2:
                    case 3:
                    case 6:
                        replacePlansInCache(listData);
                        break;
                    case 4:
                    case 5:
                        addPlansToSecondaryCache(listData);
                        break;
                }
                long end = System.currentTimeMillis();
                // The count logged is the number of plan ids in the primary cache, not of day
                // entries.
                PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[计划缓存]全量构建%d条单条外勤计划，耗时%d(ms)!", primaryPlanCache.size(), end - start));
                notifyDataRefreshed();
                syncStatus.set(2);
                EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);

                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }

                // Failure sets status 3 and broadcasts it, which also lets a later startSync run
                // again.
                syncStatus.set(3);
                EventBus.getDefault().post(new SyncCalendarStatusEvent(syncStatus.get()));

                PelvaraLog.info(logTag, "[外勤计划同步]同步失败:" + errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Status 1 blocks overlapping calls, and it is set and broadcast before any work. The bounds
     * are set before the database load so that the first notifyDataRefreshed can read today. The
     * database load runs in the background, and the notification plus the full type 0 sync run on
     * the UI thread. Database data appears first and server data replaces it.
     */
    public void startSync() {
        if (1 == syncStatus.get()) {
            return;
        }

        syncStatus.set(1);
        EventBus.getDefault().post(new SyncCalendarStatusEvent(1));
        long[] startAndEnd = CalendarUtil.calPlanSyncStartAndEnd();
        minCacheTime = startAndEnd[0];
        maxCacheTime = startAndEnd[1];
        PelvaraLog.debug(logTag, "最小缓存时间:" + ODDateUtils.formatTimestamp(minCacheTime, ODDateUtils.dateFormat));
        PelvaraLog.debug(logTag, "最大缓存时间:" + ODDateUtils.formatTimestamp(maxCacheTime, ODDateUtils.dateFormat));
        final String planRange = ODPlanUtils.buildTimeFilter(minCacheTime, maxCacheTime);
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                loadPlansFromDb();
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                notifyDataRefreshed();
                syncPlansFromServer(planRange, 0, null);//全量同步
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The secondary bounds are reset to the same window as the primary sync. Only the target day's
     * month is fetched for the user ids, with type 1 clearing the secondary tier first. The
     * immediate notifyDataRefreshed runs before the response arrives, and the sync notifies again
     * when it lands.
     */
    public void syncMonthPlans(List<Long> userIds, long targetDay, NetCallback callback) {
        long[] startAndEnd = CalendarUtil.calPlanSyncStartAndEnd();
        minSelectedCacheTime = startAndEnd[0];
        maxSelectedCacheTime = startAndEnd[1];
        String planRange = ODPlanUtils.buildUserFilter(userIds, CalendarUtil.getCurrentMonthStartDay(targetDay),
                CalendarUtil.getCurrentMonthEndDay(targetDay));
        // getInstance() returns this same singleton.
        getInstance().syncPlansFromServer(planRange, 1, callback);//双缓存刷新
        notifyDataRefreshed();//通知刷新
    }

    /**
     * Empties both caches, both indexes and all listeners. The database, the cache bounds and
     * syncStatus are left as they are.
     */
    public void clearAll() {
        primaryPlanCache.clear();
        secondaryPlanCache.clear();

        primaryDayIndex.clear();
        secondaryDayIndex.clear();

        scheduleChangeListeners.clear();
        dataReceivedListener = null;
    }

    /**
     * The private constructor is reached only through the holder. syncStatus starts at 0, the
     * initial state.
     */
    private ODPlanDataUtil() {
        primaryPlanCache = new HashMap<>();
        secondaryPlanCache = new HashMap<>();
        primaryDayIndex = new HashMap<>();
        secondaryDayIndex = new HashMap<>();
        scheduleChangeListeners = new ArrayList<>();
        syncStatus = new AtomicInteger(0);
    }

    /**
     * Callback for single-plan server operations. syncPlansFromServer uses only onError and
     * onFinish from it.
     */
    public interface NetCallback {
        void onSuccess(ODPlanModel model);

        void onError(String errorCode, String errorMsg);

        void onFinish();
    }

    /**
     * Gets today's primary-tier plans, possibly null, after each refresh.
     */
    public interface OnDataReceivedListener {
        void onDataReceived(List<ODPlanModel> planModels);
    }

    /**
     * Signal without data. Implementations re-query with getPlansForDate.
     */
    public interface OnScheduleDataChangeListener {
        void onScheduleDataChanged();
    }

    /**
     * A null model returns without calling the callback. The id of the model returned by the
     * server decides which cached plan's day entries are replaced.
     */
    public void updatePlan(final ODPlanModel model, final NetCallback callback) {

        if (model == null) {
            return;
        }

        BaseBodyRequest request = PelvaraRestClient.put("outdoorPlan/" + model.getId());
        // Uses the same body builder as createPlan, so optional fields that are empty are left out
        // of the update.
        request.body(buildPlanJson(model));
        ((PutRequest) request).execute(new WbgResponseCallback<WbgResponse<ODPlanModel>>() {

            @Override
            public void onError(String errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }

            @Override
            public void onSuccess(WbgResponse<ODPlanModel> response) {
                super.onSuccess(response);
                long start = System.currentTimeMillis();
                if (response != null && response.data != null) {
                    ODPlanModel data = response.data;
                    updatePlanInCache(data.getId(), data);
                    notifyDataRefreshed();//通知刷新
                    callback.onSuccess(data);
                    long end = System.currentTimeMillis();
                    PelvaraLog.info(logTag, String.format(Locale.getDefault(), "[外勤计划缓存]更新1条计划，耗时%d(ms)!", end - start));
                }
            }
        });
    }
}
