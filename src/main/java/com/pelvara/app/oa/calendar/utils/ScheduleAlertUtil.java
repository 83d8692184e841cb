/*
 * Rebuilds the device's exact alarms for upcoming schedule reminders from the day cache in
 * ScheduleDataUtil, and cancels them on request. Both public methods only queue work on one
 * single-thread executor, so rebuilds and cancellations run one at a time in submission order, and
 * each also locks on the class object. A rebuild cancels the PendingIntents saved by the previous
 * rebuild. It then groups schedules by notice time and sets one alarm for each notice time within
 * two weeks that has at least one eligible invited schedule.
 */
package com.pelvara.app.oa.calendar.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelvara.app.oa.calendar.activity.ScheduleAlertActivity;
import com.pelvara.app.oa.calendar.db.ScheduleAlertManager;
import com.pelvara.app.oa.calendar.model.ScheduleAlert;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能描述: 行程提醒的工具类
 */
public class ScheduleAlertUtil {

    public static final String logTag = "ScheduleAlertUtil";

    /**
     * The holder class is loaded on the first call, so the single instance and its field
     * initializers are created lazily, once.
     */
    public static ScheduleAlertUtil getInstance() {
        return ScheduleAlertUtilHolder.instance;
    }

    public static class ScheduleAlertUtilHolder {
        private static ScheduleAlertUtil instance = new ScheduleAlertUtil();
    }

    private ScheduleAlertUtil() {}

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E", Locale.getDefault());
    /**
     * Read when the instance is built, so App.context must already be set by the first getInstance
     * call; the AlarmManager lookup below depends on it.
     */
    private Context context = App.context;
    private AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Alarms registered by the last rebuild; cancelAllAlarms walks only this list.
     */
    private List<PendingIntent> pendingIntents = new ArrayList<>();


    private class ScheduleAlarmRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (ScheduleAlertUtil.class) {
                long start = System.currentTimeMillis();

                PelvaraLog.log(logTag, "[日程提醒]本地构建------------------------");
                // Old alarms must be cancelled before pendingIntents is cleared below, because
                // clearing first would drop the handles and leave those alarms set. The nested
                // lock on the same class object is reentrant.
                cancelAllAlarms();

                // 去重放到map，key为alert时间戳，value为scheduleData列表
                Map<Long, List<ScheduleData>> timeMap = new TreeMap<>();
                Map<String, List<ScheduleData>> dayCache = ScheduleDataUtil.getInstance().getDayCache();

                Collection<List<ScheduleData>> lists = dayCache.values();
                // The TreeMap keeps notice times ascending, which the two-week cutoff relies on,
                // and schedules sharing a notice time end up in one list and so one alarm.
                for (List<ScheduleData> scheduleDatas : lists) {
                    for (ScheduleData scheduleData : scheduleDatas) {
                        Long time = scheduleData.getNoticedAt();
                        if (timeMap.containsKey(time)) {
                            timeMap.get(time).add(scheduleData);
                        } else {
                            List<ScheduleData> sdList = new ArrayList<>();
                            sdList.add(scheduleData);
                            timeMap.put(time, sdList);
                        }
                    }
                }

                pendingIntents.clear();

                // 取2周内的提醒
                long dateBound = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000 * 2;

                // 构建新的闹钟
                for (Map.Entry<Long, List<ScheduleData>> entry : timeMap.entrySet()) {
                    long alertTime = entry.getKey();
                    // Keys ascend, so once one is past the bound every later one is too. The bound
                    // is 7*24*60*60*1000*2 = 1,209,600,000 ms, which still fits in an int.
                    if (alertTime > dateBound) {
                        // 超出2周退出
                        break;
                    }

                    // 只有alert==1
                    List<ScheduleData> values = entry.getValue();
                    List<ScheduleData> invitedAlerts = new ArrayList<>();
                    for (ScheduleData scheduleData : values) {
                        // 之前已经提醒过了，不再进行提醒
                        ScheduleAlert scheduleAlert = new ScheduleAlert(scheduleData.getId(), ScheduleUtil.startOfDay(scheduleData.getStartAt()));
                        boolean hasAlert = ScheduleAlertManager.getInstance().hasAlert(scheduleAlert);
                        // A ScheduleAlert record is keyed by id and startOfDay(startAt), so the
                        // same id on another day is checked separately.
                        if (scheduleData.getAlert() == 1 && !hasAlert && alertTime >= System.currentTimeMillis() && scheduleData.IsInvited()) {
                            // 只有提醒，而且没有被提醒过，超过当前时间，作为被邀请者
                            invitedAlerts.add(scheduleData);
                        }
                    }
                    // The long is cast to int first and then masked, keeping the low 28 bits, so
                    // the request code is never negative.
                    Integer code = (int) alertTime & 0x0fffffff;

                    Intent intent = new Intent(context, ScheduleAlertActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("schedule_data", Convert.toJson(invitedAlerts));
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // the same code and intent, so the alarm carries the current invitee list.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    if (invitedAlerts.size() > 0) {
                        pendingIntents.add(pendingIntent);
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
                        PelvaraLog.log(logTag, "[日程提醒]添加 " + dateFormat.format(alertTime) + " code:" + pendingIntent.hashCode());
                    } else {
                        // With no eligible schedule, any alarm still set for this code and intent
                        // is cancelled.
                        pendingIntents.remove(pendingIntent);
                        alarmManager.cancel(pendingIntent);
                        PelvaraLog.log(logTag, "[日程提醒]不添加 " + dateFormat.format(alertTime) + " code:" + pendingIntent.hashCode());
                    }
                }

                long end = System.currentTimeMillis();
                PelvaraLog.log(logTag, "[日程提醒]构建耗时:" + (end - start) + "(ms)------------------------");
            }
        }
    }

    private class CancelAlarmRunnable implements Runnable {

        @Override
        public void run() {
            cancelAllAlarms();
        }
    }

    /**
     * 取消所有日程提醒
     */
    private void cancelAllAlarms() {
        synchronized (ScheduleAlertUtil.class) {
            PelvaraLog.log(logTag, "[日程提醒]开始取消");
            // 先取消所有的闹钟
            for (PendingIntent pendingIntent : pendingIntents) {
                alarmManager.cancel(pendingIntent);
                PelvaraLog.log(logTag, "[日程提醒]取消 code:" + pendingIntent.hashCode());
            }
        }
    }

    public void cancelAlarms() {
        executor.submit(new CancelAlarmRunnable());
    }

    /**
     * 调用该方法会更新所有通知提醒，只取2周内的通知
     */
    public void scheduleAlarms() {
        executor.submit(new ScheduleAlarmRunnable());
    }



}
