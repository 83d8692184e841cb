package com.pelvara.app.oa.projects.model;

import com.pelvara.lib.sdk.utils.JSONUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectStatisticModel implements Serializable {

    /**
     * Raw JSON strings for each statistic section, filled by bildModel; the parse methods take
     * such strings as input.
     */
    public String taskStatistic;
    public String processStatistic;
    public String distributedStatistic;
    public String priorityStatistic;
    public String todayProcessStatistic;
    public String boardTaskStatistic;
    public String memberTasks;

    public int total;
    public int done;
    public int todo;

    public String taskBoardId;
    public String taskBoardName;


    /**
     * Per-day row: date is local midnight in epoch milliseconds, and created and completed are
     * that day's counts.
     */
    public long date;
    public int created;
    public int completed;

    /**
     * 建立Model
     */
    public static ProjectStatisticModel bildModel(JSONObject item) {
        ProjectStatisticModel l = new ProjectStatisticModel();
        // Each lookup runs twice, once for the null test and once for the value; a null becomes an
        // empty string, so these fields are never null.
        l.taskStatistic = JSONUtils.getString(item, "taskStatistic") == null ? "" : JSONUtils.getString(item, "taskStatistic");
        l.memberTasks = JSONUtils.getString(item, "memberTasks") == null ? "" : JSONUtils.getString(item, "memberTasks");
        l.boardTaskStatistic = JSONUtils.getString(item, "boardTaskStatistic") == null ? "" : JSONUtils.getString(item, "boardTaskStatistic");
        l.processStatistic = JSONUtils.getString(item, "processStatistic") == null ? "" : JSONUtils.getString(item, "processStatistic");
        l.todayProcessStatistic = JSONUtils.getString(item, "todayProcessStatistic") == null ? "" : JSONUtils.getString(item, "todayProcessStatistic");
        l.distributedStatistic = JSONUtils.getString(item, "distributedStatistic") == null ? "" : JSONUtils.getString(item, "distributedStatistic");
        l.priorityStatistic = JSONUtils.getString(item, "priorityStatistic") == null ? "" : JSONUtils.getString(item, "priorityStatistic");
        return l;
    }

    /**
     * 是否为空
     */
    public static boolean isEmpty(String src) {
        return (src == null || src.length() == 0);
    }

    /**
     * 构造数据
     */
    public static void parsingData(List<ProjectStatisticModel> list, String str) {
        // Null or empty input leaves list unchanged, and rows are appended rather than replaced,
        // so the caller clears list first if needed.
        if (isEmpty(str)) return;
        JSONArray array = JSONUtils.toJSONArray(str);
        if (array == null || array.length() <= 0) return;
        for (int i = 0; i < array.length(); i++) {
            ProjectStatisticModel model = new ProjectStatisticModel();
            // A JSONException on one element drops only that element; the rest of the array is
            // still read.
            try {
                model.total = JSONUtils.getInt(array.getJSONObject(i), "total");
                model.done = JSONUtils.getInt(array.getJSONObject(i), "done");
                model.todo = JSONUtils.getInt(array.getJSONObject(i), "todo");
                model.taskBoardId = JSONUtils.getString(array.getJSONObject(i), "taskBoardId");
                model.taskBoardName = JSONUtils.getString(array.getJSONObject(i), "taskBoardName");

                list.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 构造按成员分配的数据
     */
    public static void parsingMemberTaskData(List<ProjectStatisticModel> list, String str) {
        // Unlike parsingData, this clears list, but only after the null and empty checks, so an
        // empty str keeps the old rows while a non-empty but unparseable one leaves list empty.
        if (list == null) return;
        if (isEmpty(str)) return;
        list.clear();
        JSONArray array = JSONUtils.toJSONArray(str);
        if (array == null || array.length() <= 0) return;
        for (int i = 0; i < array.length(); i++) {
            ProjectStatisticModel model = new ProjectStatisticModel();
            try {
                model.total = JSONUtils.getInt(array.getJSONObject(i), "total");
                model.done = JSONUtils.getInt(array.getJSONObject(i), "done");
                model.todo = JSONUtils.getInt(array.getJSONObject(i), "todo");
                // The principal's id and full name go into the board id and name fields, so member
                // rows carry the same fields as board rows.
                model.taskBoardId = JSONUtils.getString(array.getJSONObject(i), "principalId");

                JSONObject object = JSONUtils.getJSONObject(array.getJSONObject(i),"principalIdInfo");
                model.taskBoardName = JSONUtils.getString(object,"fullname");

                list.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void parsingProcessData(List<ProjectStatisticModel> list, String str) {
        if (isEmpty(str)) return;

        // Keys must be days in yyyy-MM-dd form; rows are appended in key iteration order, which
        // setInitData later puts in day order.
        JSONObject object = JSONUtils.toJSONObject(str);
        if (object == null) return;

        Iterator it = object.keys();
        while (it.hasNext()) {
            try {
                String key = (String) it.next();
                ProjectStatisticModel model = new ProjectStatisticModel();
                JSONObject data = (JSONObject) object.get(key);
                model.created = JSONUtils.getInt(data, "created");
                model.completed = JSONUtils.getInt(data, "completed");
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                // Parses in the default time zone, giving local midnight of that day; a key that
                // fails to parse skips only that entry.
                Date dateTemp = df.parse(key);
                model.date = dateTemp.getTime();
                list.add(model);
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 初始化整个时间段数据
     */
    public static void setInitData(long stime, long etime, List<ProjectStatisticModel> list, List<ProjectStatisticModel> mCurrentList) {
        // A null list returns before mCurrentList is cleared, so its old contents stay; when etime
        // is not after stime, mCurrentList ends empty.
        if (list == null) return;
        mCurrentList.clear();
        List<Long> dateList = new ArrayList<>();
        // Steps one calendar day at a time in the default time zone, so etime = stime + 3 days
        // yields 3 entries. Matching is by exact
        // millisecond value, so stime must sit on the same local midnight that parsingProcessData
        // produces.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(stime);
        for (long i = stime; i < etime; cal.add(Calendar.DAY_OF_MONTH, 1), i = cal.getTimeInMillis()) {
            dateList.add(i);
        }

        // Takes each day in order and uses the first list row with an equal date, or else a zero
        // row. With three days and a list row only for the second, the result is zero row, that
        // row, zero row; list rows outside the range and later duplicates are dropped.
        for (int i = 0; i < dateList.size(); i++) {
            boolean noExist = true;
            for (ProjectStatisticModel item : list) {
                // The Long from dateList is unboxed, so this compares values, not references.
                if (dateList.get(i) == item.date) {
                    mCurrentList.add(item);
                    noExist = false;
                    break;
                }
            }
            if (noExist) {
                ProjectStatisticModel model = new ProjectStatisticModel();
                model.date = dateList.get(i);
                model.created = 0;
                model.completed = 0;
                mCurrentList.add(model);
            }
        }

    }
}
