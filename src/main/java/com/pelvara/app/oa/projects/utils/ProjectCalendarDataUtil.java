/*
 * Keeps one shared cache of project calendar data, one entry per month, and turns a chosen day's
 * entries into TaskModel objects for the calendar widget. requestCalendar stores the date, view
 * type and filters, sends a GET request, files the returned day list under a key built from year,
 * month, board and principal, then calls the registered Callback with 0. refresh, loadIfAbsent and
 * reload reuse the stored date, viewType and filters, and viewType is set only by requestCalendar,
 * so requestCalendar has to run first. getDayTasks reads only from the cache, so callers rebuild
 * their view after the callback fires.
 */
package com.pelvara.app.oa.projects.utils;

import com.pelvara.app.oa.projects.model.ProjectCalendarModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.design.widget.calendar.model.TaskModel;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;

import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectCalendarDataUtil {
    private static ProjectCalendarDataUtil instance;

    /**
     * Copies the listed fields of each TaskDetail into a new TaskModel in list order. A null or
     * empty input gives an empty list, never null.
     */
    private List<TaskModel> toTaskModels(List<TaskDetail> taskDetails) {
        List<TaskModel> taskModels = new ArrayList<>();
        if (taskDetails != null && taskDetails.size() > 0) {
            for (TaskDetail detail : taskDetails) {
                TaskModel model = new TaskModel();
                model.id = StringUtils.toLong(detail.id);
                model.title = detail.title;
                model.priority = detail.priority;
                model.childTask = detail.childTask;
                model.completedChildTask = detail.completedChildTask;
                model.dueDate = detail.dueDate;
                model.fileAmount = detail.fileAmount;
                taskModels.add(model);
            }
        }
        return taskModels;
    }

    private ProjectCalendarDataUtil() {
    }

    /**
     * Only one callback is held, so a later setCallback replaces the earlier one.
     */
    private Callback listener;
    /**
     * This is the date last passed to any date-taking method. month uses java.util.Calendar
     * numbering, where 0 is January.
     */
    private int year, month, day;
    private String viewType;
    private String board, principal;

    // 缓存数据
    private Map<String, List<ProjectCalendarModel.ProjectCalendarModelDay>> dayCache
            = new HashMap<String, List<ProjectCalendarModel.ProjectCalendarModelDay>>();

    /**
     * Day is left out, so all days of a month share one entry. For month 2 with board b and
     * principal p, the key ends in -2-b-p, and a null filter appears as the text null.
     */
    private String cacheKey() {
        return year + "-" + month + "-" + board + "-" + principal;
    }

    public static ProjectCalendarDataUtil getInstance() {
        if (instance == null) {
            synchronized (ProjectCalendarDataUtil.class) {
                if (instance == null) {
                    instance = new ProjectCalendarDataUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Also writes y, m and d into the fields, which requestCalendar relies on before it calls
     * cacheKey. clear() zeroes the time fields first, so the result is local midnight of that day
     * rather than the current time of day.
     */
    private long toTimeMillis(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(y, m, d);
        return calendar.getTimeInMillis();
    }

    /**
     * Clears and drops the cache and the singleton, so the next getInstance builds a new instance
     * with an empty cache. Responses that arrive later find dayCache null and skip storing.
     */
    public void release() {
        if (dayCache != null) {
            dayCache.clear();
        }
        dayCache = null;
        instance = null;
    }

    public void refresh(String board, String principal) {
        this.board = board;
        this.principal = principal;
        List<ProjectCalendarModel.ProjectCalendarModelDay> cacheDays = dayCache.get(cacheKey());
        // A cached month skips the network only when a callback is registered; otherwise the month
        // is fetched again.
        if (cacheDays != null && listener != null) {
            listener.call(0);
        } else {
            requestCalendar(year, month, day, viewType, board, principal);
        }
    }

    public void loadIfAbsent(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
        List<ProjectCalendarModel.ProjectCalendarModelDay> cacheDays = dayCache.get(cacheKey());
        if (cacheDays == null) {
            requestCalendar(year, month, day, viewType, board, principal);
        }
    }

    /**
     * Sets the stored date as a side effect, so a later getCurrentMillis or reload uses this day.
     * A month that has not been fetched yet gives an empty list and sends no request.
     */
    public List<TaskModel> getDayTasks(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
        List<TaskModel> taskModels = new ArrayList<TaskModel>();
        List<ProjectCalendarModel.ProjectCalendarModelDay> days = dayCache.get(cacheKey());
        if (days != null) {
            // 收集当前选中日期的任务
            if (d > 0 && d <= days.size()) {
                // d counts days from 1 and the list counts from 0, so d = 5 reads days.get(4). A d
                // of 0, or one past the list size, yields an empty list.
                ProjectCalendarModel.ProjectCalendarModelDay modelDay = days.get(d - 1);
                if (modelDay != null) {
                    List<TaskDetail> modelDayDetails = modelDay.tasks;
                    taskModels.addAll(toTaskModels(modelDayDetails));
                }
            }
        }
        return taskModels;
    }

    public long getCurrentMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    public void reload() {
        requestCalendar(year, month, day, viewType, board, principal);
    }

    public void requestCalendar(final int y, final int m, final int d,
                                final String viewType, final String board, final String principal) {
        this.board = board;
        this.principal = principal;
        this.viewType = viewType;

        final String url = "project/projects/tasks/view/calendar/" + viewType;

        Map<String, String> params = new HashMap<String, String>();
        long timeMillis = toTimeMillis(y, m, d);
        final String key = cacheKey();
        // The month parameter is the epoch-millisecond value of local midnight on the requested
        // day, not a month number.
        params.put("month", String.valueOf(timeMillis));
        params.put("board", board);
        params.put("principal", principal);
        BaseRequest request = PelvaraRestClient.get(url);
        request.params(params);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ProjectCalendarModel>>() {
            @Override
            public void onError(String code, String message) {
                // On failure nothing is cached and the callback is not called.
                App.showToast(message);
            }

            @Override
            public void onSuccess(WbgResponse<ProjectCalendarModel> response) {
                ProjectCalendarModel calendarModel = response.data;
                if (calendarModel != null) {
                    // The key was taken when the request was sent, so it matches the requested
                    // date and filters.
                    if (dayCache != null)
                        dayCache.put(key, calendarModel.days);
                    if (listener != null) {
                        listener.call(0);
                    }
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.listener = callback;
    }


}
