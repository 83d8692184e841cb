/*
 * Schedules system alarms that open AttendanceAlertActivity before the start and after the end of
 * each work interval, skipping slots the server reports as already punched. syncAttendance starts
 * a chain of three requests: login, reminder settings, then interval info. Each request stores its
 * response under a cache key that the next step reads back. Cancelling alarms, saving the span and
 * rebuilding alarms all run on one single-thread executor under the class lock. The request codes
 * of the alarms currently set are kept in a cached map keyed by alarm time, so they can be
 * cancelled later.
 */
package com.pelvara.app.oa.attendance.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvara.app.oa.attendance.activity.AttendanceAlertActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceDelegate;
import com.pelvara.app.oa.attendance.model.AttendanceAlertSetting;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.model.AttendanceSpan;
import com.pelvara.app.oa.attendance.model.AttendanceTimeInfo;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.CacheManager;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 考勤提醒
 * 提醒时间逻辑:
 * 1.已打卡的时段不再添加提醒
 * 2.提醒频率 6小时/1次 或者 跨天  执行同步考勤时间信息
 */
public class AttendanceAlertUtil {

    public static final String TAG = AttendanceAlertUtil.class.getSimpleName();

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AttendanceAlertUtil sInstance;

    private Context context;
    private AlarmManager alarmManager;
    /**
     * A single worker thread, so cancel, cacheSpan and scheduleRemind tasks run one at a time in
     * the order they were submitted.
     */
    private ExecutorService executor;
    /**
     * Used only for log text, and every use sits inside the class-level lock on the executor
     * thread.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E", Locale.getDefault());

    public static AttendanceAlertUtil getInstance() {
        if (sInstance == null) {
            synchronized (AttendanceAlertUtil.class) {
                if (sInstance == null) {
                    sInstance = new AttendanceAlertUtil();
                }
            }
        }
        return sInstance;
    }

    private AttendanceAlertUtil() {
        // Reads App.context, so that field must be set before the first getInstance call or
        // getSystemService fails on null.
        context = App.context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 取消所有已设置的提醒任务
     */
    private void cancelAllAlarms() {
        // RemindSetRunnable calls this method while already holding the same class lock. Java
        // monitors are reentrant, so the nested acquire does not block.
        synchronized (AttendanceAlertUtil.class) {
            PelvaraLog.debug(TAG, "[考勤提醒]开始取消");

            // Extras are not part of PendingIntent matching, so one intent with isStart set to
            // true matches both start and end alarms. Each alarm is identified by its request code
            // and target activity.
            Intent intent = new Intent(context, AttendanceAlertActivity.class);
            intent.putExtra("isStart", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The map comes from the last rebuild. Cancelling does not remove it, so it is
            // replaced only when RemindSetRunnable saves a new one.
            Map<Long, Integer> requestCodeMap = getCachedAlarmMap();
            if (requestCodeMap == null || requestCodeMap.size() == 0) {
                return;
            }
            for (Map.Entry<Long, Integer> entry : requestCodeMap.entrySet()) {
                Integer requestCode = entry.getValue();
                PendingIntent pendingIntent = PendingIntent
                        .getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                alarmManager.cancel(pendingIntent);
                PelvaraLog.debug(TAG, "[考勤提醒]取消 " + dateFormat.format(entry.getKey()) + " requestCode:" + requestCode);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<Long, Integer> getCachedAlarmMap() {
        CacheEntity entity = CacheManager.getInstance().getCacheEntity("attendance_alert_data");
        if (entity != null) {
            // The cast is unchecked, so the stored data must be the Map written by saveAlarmMap
            // under the same key.
            return (Map<Long, Integer>) entity.getData();
        }
        return null;
    }

    private void saveAlarmMap(Map<Long, Integer> requestCodeMap) {
        // Wraps the map in a CacheEntity under the key getCachedAlarmMap reads, replacing any map
        // saved earlier.
        CacheEntity<Map<Long, Integer>> entity = new CacheEntity<>();
        entity.setKey("attendance_alert_data");
        entity.setResponseHeaders(new HttpHeaders());
        entity.setLocalExpire(-1);
        entity.setData(requestCodeMap);
        CacheManager.getInstance().saveEntity("attendance_alert_data", entity);
    }

    /**
     * Returns true and records the current time on the first call ever, when more than six hours
     * have passed since the stored stamp, or when the two DateUtils.formatDate strings differ.
     * Otherwise it returns false and leaves the stamp unchanged. The stamp is written as soon as
     * true is returned, before any request is made.
     */
    private boolean shouldSyncTime() {
        if (TextUtils.isEmpty(SimplePrefences.getString("cachekey_sync_time"))) {
            SimplePrefences.putString("cachekey_sync_time", String.valueOf(System.currentTimeMillis()));
            return true;
        } else {
            long currentMills = System.currentTimeMillis();
            long lastMills = StringUtils.toLong(SimplePrefences.getString("cachekey_sync_time"));
            String lastDateStr = DateUtils.formatDate(String.valueOf(lastMills));
            String currentDateStr = DateUtils.formatDate(String.valueOf(currentMills));

            // The limit is 6×60×60×1000 = 21,600,000 ms. For example, a stamp at 08:00 checked at
            // 13:59 gives 21,540,000 ms, which is not greater, so the day comparison decides.
            if (currentMills - lastMills > 6 * 60 * 60 * 1000) {
                SimplePrefences.putString("cachekey_sync_time", String.valueOf(currentMills));
                return true;
            } else if (!TextUtils.isEmpty(lastDateStr) && !TextUtils.equals(lastDateStr, currentDateStr)) {
                SimplePrefences.putString("cachekey_sync_time", String.valueOf(currentMills));
                return true;
            }
            return false;
        }
    }

    /**
     * 异步取消所有提醒任务
     */
    public void cancelRemindAsync() {
        // This runs after any task already queued, such as a pending rebuild, so the alarms that
        // task sets are cancelled too.
        executor.submit(new CancelRemindRunnable());
    }

    /**
     * 主动构建所有提醒任务
     * 从网络获取考勤时间信息
     */
    public void fetchIntervalInfo() {
        // Both the login and the settings must already be cached, normally by the syncAttendance
        // chain. If either is missing, the method does nothing.
        AttendanceLogin login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        AttendanceAlertSetting setting = (AttendanceAlertSetting) CacheManager.getInstance().getData("cachekey_alertsetting");
        if (login == null || setting == null) {
            return;
        }
        PelvaraRestClient.get(AttendanceNetUtils.getKaoqinBaseUrl() + "api/interval/info_ex").tag(TAG)
                .params("access_token", login.getAccess_token())
                .params("company_id", login.getCompany_id())
                .params("version", "5.4.3")
                .params("timezone", DateUtils.getTimeZone())
                .cacheKey("cachekey_span")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WbgResponseCallback<WbgResponse<AttendanceSpan>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceSpan> result) {
                        // cacheSpan is submitted before scheduleRemind on the same single-thread
                        // executor. The span is therefore saved before RemindSetRunnable reads
                        // "cachekey_span".
                        cacheSpan(result.data);
                        scheduleRemind();
                    }
                });
    }

    /**
     * 获取设置
     *
     * @param refreshInterval 重新获取提醒时间信息
     */
    public void fetchAlertSetting(final boolean refreshInterval) {
        AttendanceLogin login = (AttendanceLogin) CacheManager.getInstance().getData("cachekey_login");
        if (login == null)
            return;
        PelvaraRestClient.get(AttendanceNetUtils.getKaoqinBaseUrl() + "api/user/getremind").tag(TAG)
                .params("access_token", login.getAccess_token())
                .params("company_id", login.getCompany_id())
                .cacheKey("cachekey_alertsetting")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WbgResponseCallback<WbgResponse<AttendanceAlertSetting>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceAlertSetting> result) {
                        // With refreshInterval set, the next step is fetchIntervalInfo, which
                        // reads this response back from the cache under "cachekey_alertsetting".
                        if (refreshInterval) {
                            fetchIntervalInfo();
                        }
                    }
                });
    }

    /**
     * 同步登录信息
     */
    public void syncAttendance(final Activity activity) {

        // Offline punches are uploaded on every call, before and regardless of the time throttle
        // below.
        AttendanceDelegate.uploadOfflinePunch(activity, null);

        // 距上次同步超过6小时或已跨天时才同步
        if (!shouldSyncTime()) {
            return;
        }

        // Chain: login, then fetchAlertSetting(true), then fetchIntervalInfo, then cacheSpan and
        // scheduleRemind. Each step runs only after the previous request reports success.
        PelvaraRestClient.get(AttendanceNetUtils.getKaoqinBaseUrl() + "api/portal/wbg_app").tag(TAG)
                .params("access_token", Account.getInstance().getAccessToken())
                .cacheKey("cachekey_login")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
                    @Override
                    public void onSuccess(WbgResponse<AttendanceLogin> result) {
                        fetchAlertSetting(true);
                    }
                });
    }

    /**
     * The save goes through the executor so it stays ordered with the cancel and rebuild tasks.
     */
    public void cacheSpan(final AttendanceSpan span) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                CacheManager.getInstance().saveData("cachekey_span", span);
            }
        });
    }

    public void scheduleRemind() {
        // The rebuild reads the settings and span from the cache when it runs, not at submission
        // time.
        executor.submit(new RemindSetRunnable());
    }

    private class CancelRemindRunnable implements Runnable {

        @Override
        public void run() {
            cancelAllAlarms();
        }
    }

    private class RemindSetRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (AttendanceAlertUtil.class) {
                long start = System.currentTimeMillis();

                PelvaraLog.debug(TAG, "[考勤提醒]本地构建------------------------");

                //清空已有提醒
                cancelAllAlarms();

                AttendanceAlertSetting setting = (AttendanceAlertSetting) CacheManager.getInstance().getData("cachekey_alertsetting");
                AttendanceSpan span = (AttendanceSpan) CacheManager.getInstance().getData("cachekey_span");
                // The existing alarms have already been cancelled at this point, so returning here
                // leaves no reminders set and keeps the old saved map.
                if (setting == null || span == null) {
                    return;
                }
                // Collects alarm times to suppress. A start_punch or stop_punch other than -1 puts
                // that slot's computed alarm time on the list.
                List<AttendanceTimeInfo> infoList = span.getTimeInfo();
                List<Long> punchList = new ArrayList<>();

                if (infoList != null && infoList.size() > 0) {
                    for (AttendanceTimeInfo info : infoList) {
                        if (info.start_punch != -1) {
                            // Times are in milliseconds. With a start of 09:00 and before_work of
                            // 600,000, the start alarm falls at 08:50.
                            long time = info.start - setting.getBefore_work();
                            punchList.add(time);
                            PelvaraLog.debug(TAG, "[考勤上班提醒]构建移除 " + dateFormat.format(new Date(time)));
                        }
                        if (info.stop_punch != -1) {
                            long time = info.stop + setting.getAfter_work();
                            punchList.add(time);
                            PelvaraLog.debug(TAG, "[考勤下班提醒]构建移除 " + dateFormat.format(new Date(time)));
                        }
                    }
                }
                // Keyed by alarm time, so two intervals that produce the same time keep a single
                // entry.
                TreeMap<Long, Integer> requestCodeMap = new TreeMap<>();

                // Alarms are built from the settings' interval list, while exclusions come from
                // the span. A slot is skipped only when the two yield exactly the same
                // millisecond.
                List<AttendanceTimeInfo> intervalInfoList = setting.getInterval_list();
                Intent intent = new Intent(context, AttendanceAlertActivity.class);

                for (AttendanceTimeInfo info : intervalInfoList) {
                    if (setting.isBeforeWorkRemind()) {
                        long time = info.start - setting.getBefore_work();
                        // Only times strictly in the future are scheduled. Times that have already
                        // passed are dropped rather than fired late.
                        if (time > System.currentTimeMillis() && !punchList.contains(time)) {
                            // The cast applies first, keeping the low 32 bits; & then keeps the
                            // low 28 bits and | sets bit 28. For example, 1,700,000,000,000
                            // truncates to an unsigned 3,487,918,080, whose low 28 bits are
                            // 266,692,608, giving code 535,128,064. Every code lies between
                            // 0x10000000 and 0x1fffffff.
                            Integer requestCode = (int) time & 0xfffffff | 0x10000000;
                            // The same Intent object is reused for every alarm. isStart is reset
                            // before each getActivity, and FLAG_UPDATE_CURRENT puts the current
                            // extras on an existing PendingIntent with that code.
                            intent.putExtra("isStart", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent pendingIntent = PendingIntent
                                    .getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            requestCodeMap.put(time, requestCode);
                            // From API 19 on, AlarmManager.set delivery is inexact, so the
                            // activity may open somewhat after the computed time.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                            PelvaraLog.debug(TAG, "[考勤上班提醒]添加 " + dateFormat.format(time) + " requestCode:" + requestCode);
                        }
                    }
                    if (setting.isAfterWorkRemind()) {
                        long time = info.stop + setting.getAfter_work();
                        if (time > System.currentTimeMillis() && !punchList.contains(time)) {
                            Integer requestCode = (int) time & 0xfffffff | 0x10000000;
                            // End-of-work alarms open the same activity with isStart set to false.
                            intent.putExtra("isStart", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent pendingIntent = PendingIntent
                                    .getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            requestCodeMap.put(time, requestCode);
                            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                            PelvaraLog.debug(TAG, "[考勤下班提醒]添加 " + dateFormat.format(time) + " requestCode:" + requestCode);
                        }
                    }
                }
                // Saved even when empty, so the next cancel covers exactly the alarms set by this
                // run.
                saveAlarmMap(requestCodeMap);
                long end = System.currentTimeMillis();
                PelvaraLog.debug(TAG, "[考勤提醒]构建耗时:" + (end - start) + "(ms)------------------------");
            }
        }
    }
}
