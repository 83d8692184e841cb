/*
 * Builds request parameter maps for the HRM attendance-exception and reminder screens, marks a
 * reminder finished on the server, and stores a reminder id in preferences. buildAbsenceParams
 * relies on mergeDateWithNow to turn the attendance day into a single point in time. finishRemind
 * reports success through both the event bus and the hybrid bridge, so native and web listeners
 * learn the result.
 */
package com.pelvara.app.oa.hrm.utils;

import android.content.Context;

import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.hrm.model.AttendanceExceptionItem;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HrmDataUtils {

    //生成考勤异常的参数
    public static Map<String, Object> buildAbsenceParams(AttendanceExceptionItem item) {
        Map<String, Object> param = new HashMap<>();
        String absenceDate = DateUtils.formatDate(item.attendanceDate);
        param.put("absenceDate", absenceDate);
        // A clock time of 0 means no punch was recorded, so the text "无" is sent instead of
        // formatting epoch zero as a time.
        if (item.clockTime == 0) {
            param.put("checkInTime", "无");
        } else {
            param.put("checkInTime", DateUtils.format(item.clockTime, "HH:mm"));
        }
        param.put("absenceResult", item.exception);
        param.put("dueCheckIn", item.timePoint);
        //当前时分秒 + 假期某天日期
        long mergeTime = mergeDateWithNow(StringUtils.toLong(item.attendanceDate));
        Map<String, Object> period = new HashMap();
        List<Object> items = new ArrayList<>();
        // The period holds one item whose start and end are the same merged instant, sent as
        // strings of epoch milliseconds.
        Map<String, Object> timePoint = new HashMap<>();
        timePoint.put("start", String.valueOf(mergeTime));
        timePoint.put("end", String.valueOf(mergeTime));
        items.add(timePoint);
        period.put("items", items);
        param.put("period", period);
        return param;
    }

    /**
     * Returns the current time of day placed on the calendar date of time, in the default time
     * zone. For a date of the 3rd and a present clock of 14:30:05.123, the result is the 3rd at
     * 14:30:05.123. Year, month and day are read before the calendar is reset to now, because the
     * reset overwrites them.
     */
    private static long mergeDateWithNow(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTimeInMillis();
    }

    //通过id完成提醒
    public static void finishRemind(Context context, final String module, final String action, final String bridgeID, long id) {
        JSONObject jsonObject = new JSONObject();
        JsonHelp.put(jsonObject, "id", id);
        PelvaraRestClient.postWithCallbacks(context, "hrm/remind/finish", null, jsonObject.toString(), new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String requestTag, JSONObject jsonObject) {
                // A submit event goes to EventBus subscribers and the hybrid bridge is notified
                // with bridgeID, so native and web callers both see the finish; a failure only
                // shows the server's result text.
                super.onSuccessObject(requestTag, jsonObject);
                EventBus.getDefault().post(StatusEvent.buildSubmitEvent(module, action, true));
                StatusEvent.hybridBridge(module, action, bridgeID);
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int code, String msg, String result) {
                App.showToast(result);
            }
        });
    }


    public static Map<String, Object> buildRemindUserParams(RemindItem remindItem) {
        Map<String, Object> param = new HashMap<>();
        param.put("userName", remindItem.remindUserName);
        param.put("department", remindItem.remindUserDepartment);
        param.put("jobTitle", remindItem.remindUserJobTitle);
        // joinDate is passed as raw epoch milliseconds, not formatted like absenceDate above.
        param.put("joinDate", remindItem.remindUserJoinAt);
        return param;
    }

    /**
     * The key is removed before the new id is written under the same fixed key.
     */
    public static void saveRemindId(long id) {
        App.removePreference("_object_key_hrm_remind_id");
        App.putPreference("_object_key_hrm_remind_id", id);
    }
}
