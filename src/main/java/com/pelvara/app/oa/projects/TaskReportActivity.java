/*
 * Shows the current account's task statement for one week or one calendar month. It has three
 * counts (completed, delayed, created) with a list under each, a tab row to pick which list is
 * shown, and buttons to step the period back or forward. The period lives in currentYear,
 * currentMonth, currentWeek and reportType: each step updates those fields, rewrites the header
 * labels, re-checks whether the forward button may be used, and then loadStatement asks the server
 * for that period. The reply replaces all three lists at once, and the selected tab's list is
 * copied into the adapter's list. Week mode needs weekRanges built for currentYear before any week
 * step or button check reads it, which resetToCurrentWeek does in onCreate.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.adapter.TaskAdapter;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskReportActivity extends BaseActivity {
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, TaskReportActivity.class);
        context.startActivity(intent);
    }

    /**
     * Period lengths in days also serve as the selector tags in buildReportTypes and as the type
     * value sent to the server, so changing them changes the request.
     */
    public static final int WEEK = 7;
    public static final int MOUTH = 30;
    @BindView(R.id.complete)
    TextView complete;
    @BindView(R.id.completeTask)
    TextView completeTask;
    @BindView(R.id.completeArrow)
    ImageView completeArrow;
    @BindView(R.id.completeLayout)
    RelativeLayout completeLayout;
    @BindView(R.id.delay)
    TextView delay;
    @BindView(R.id.delayTask)
    TextView delayTask;
    @BindView(R.id.delayArrow)
    ImageView delayArrow;
    @BindView(R.id.delayLayout)
    RelativeLayout delayLayout;
    @BindView(R.id.create)
    TextView create;
    @BindView(R.id.createTask)
    TextView createTask;
    @BindView(R.id.createArrow)
    ImageView createArrow;
    @BindView(R.id.createLayout)
    RelativeLayout createLayout;
    @BindView(R.id.pull_refresh_list)
    RecyclerView recycleView;
    @BindView(R.id.upSelector)
    TextView upSelector;
    @BindView(R.id.downSelector)
    TextView downSelector;
    @BindView(R.id.yearTxt)
    TextView yearTxt;
    @BindView(R.id.weekOrmouth)
    TextView weekOrmouth;
    @BindView(R.id.cover_layout)
    View mCoverView;
    private TextView titleView;
    /**
     * The same list instance is handed to TaskAdapter in initView, so showTasks refills it in
     * place instead of replacing it.
     */
    private List<TaskListItem> displayItems = new ArrayList<>();
    private TaskAdapter adapter;
    private int currentYear;
    private int currentMonth = 1;
    private int currentWeek = 1;
    /**
     * The tab numbers match the tags used by addTasksToList and the index taken by updateTabs; the
     * default of 2 opens the screen on the delayed list.
     */
    private int selectedTab = 2;//1.complete 2.delay 3.create
    private int reportType = WEEK;
    /**
     * These hold the last server reply for each tab, so switching tabs copies from them without a
     * new request.
     */
    private List<TaskListItem> completedTasks = new ArrayList<>();
    private List<TaskListItem> delayedTasks = new ArrayList<>();
    private List<TaskListItem> createdTasks = new ArrayList<>();

    /**
     * Shared by the three tab rows and both step buttons. Tab rows only change the view from the
     * cached lists, while step buttons move the period, re-check the forward button and fetch
     * again.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view == completeLayout) {
                selectedTab = 1;
                updateTabs(selectedTab);
                showTasks(completedTasks);
            }else if (view == delayLayout) {
                selectedTab = 2;
                updateTabs(selectedTab);
                showTasks(delayedTasks);
            }else if (view == createLayout) {
                selectedTab = 3;
                updateTabs(selectedTab);
                showTasks(createdTasks);
            } else if (view == upSelector) {
                if (reportType == WEEK) {
                    previousWeek();
                }else {
                    previousMonth();
                }
                updateDownButton();
                loadStatement();
            }else if (view == downSelector) {
                if (reportType == WEEK) {
                    nextWeek();
                }else {
                    nextMonth();
                }
                updateDownButton();
                loadStatement();
            }
        }
    };
    /**
     * Holds the label for each week of currentYear at index week minus 1. It is null until
     * resetToCurrentWeek runs and is rebuilt whenever a week step crosses into another year.
     */
    private List<String> weekRanges = null;

    /**
     * Copies one task object from the reply into a TaskListItem. project stays null unless the
     * object has a project key, and then only its title is read.
     */
    private TaskListItem parseTask(JSONObject object) {
        TaskListItem item = new TaskListItem();
        item.id = JSONUtils.getLong(object, "id");
        item.title = JSONUtils.getStringByPath(object, "title");
        item.dueDate = JSONUtils.getLong(object, "dueDate");
        item.status = JSONUtils.getLong(object, "status");
        item.priority = JSONUtils.getInt(object, "priority");
        item.fileAmount = JSONUtils.getInt(object, "fileAmount");
        item.childTask = JSONUtils.getInt(object, "childTask");
        item.completedChildTask = JSONUtils.getInt(object, "completedChildTask");
        if (object.has("project")) {
            item.project = new TaskListItem.ProjectTitle();
            item.project.title = JSONUtils.getStringByPath(object, "project/title");
        }

        // 判断是否有编辑权限
        item.userPermission = JSONUtils.getLong(object, "userPermission");
        return item;
    }

    /**
     * Allows the forward step only when the next period's first day is not after now. In week
     * mode, past the last entry of weekRanges it checks week 1 of the next year; in month mode,
     * December rolls to January of the next year. For example, while viewing week 10 it checks
     * week 11's Monday. When the check fails the button is greyed and loses its listener and
     * focus; when it passes, the listener and selector background are restored.
     */
    private boolean updateDownButton() {
        boolean nextTimeAvailable;
        if (reportType == WEEK) {
            if (currentWeek < weekRanges.size()) {
                nextTimeAvailable = getFirstDayOfWeekDate(currentYear, currentWeek + 1) <= System.currentTimeMillis();

            } else {
                nextTimeAvailable = getFirstDayOfWeekDate(currentYear + 1, 1) <= System.currentTimeMillis();
            }
        } else {
            if (currentMonth < 12) {
                nextTimeAvailable = getMonthStartMillis(currentYear, currentMonth + 1) <= System.currentTimeMillis();
            }else {
                nextTimeAvailable = getMonthStartMillis(currentYear + 1, 1) <= System.currentTimeMillis();
            }
        }
        if (!nextTimeAvailable) {
            downSelector.setTextColor(getResources().getColor(R.color.task_home_txt_color_lightgray));
            downSelector.setOnClickListener(null);
            downSelector.setBackgroundColor(getResources().getColor(R.color.color_white));
            downSelector.setFocusableInTouchMode(false);
            downSelector.setFocusable(false);
            return false;
        }else {
            downSelector.setTextColor(getResources().getColor(R.color.official_blue));
            downSelector.setOnClickListener(clickListener);
            downSelector.setBackgroundResource(R.drawable.list_item_selector);
            downSelector.setFocusable(true);
            return true;
        }
    }

    /**
     * Builds a start~end label for each week of currentYear, both ends as month and day. Week 53
     * is added only when getFirstDayOfWeek gives a non-empty string for it, so the list holds 52
     * or 53 entries and its size bounds currentWeek.
     */
    private List<String> buildWeekRanges() {
        List<String> ranges = new ArrayList<>();
        for (int i = 1; i <= 53; i++) {
            if(i==53){
                if("".equals(getFirstDayOfWeek(currentYear,i))){
                    break;
                }
            }
            ranges.add(getFirstDayOfWeek(currentYear, i) + "~" + getLastDayOfWeek(currentYear, i));
        }
        return ranges;
    }

    /**
     * Must run after ButterKnife.bind so recycleView is set. The empty-state content is filled
     * once here, and later only its visibility changes.
     */
    private void initView() {
        adapter = new TaskAdapter(this, displayItems);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        setEmptyView();
    }

    /**
     * Sets year, month (1-based here, 0-based in Calendar) and day 1 on the current time, so the
     * result is the first of the month at the present clock time, not midnight. Calendar applies
     * set fields together at getTime, so today's day number cannot push the month over.
     */
    private long getMonthStartMillis(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getMinimum(Calendar.DAY_OF_MONTH));
        return cal.getTime().getTime();
    }

    /**
     * Unlike getMonthStartMillis, this reads currentYear and currentMonth, so those must be set
     * first. getActualMaximum picks the month's length; for example, month 2 of 2024 gives day 29,
     * still at the present clock time.
     */
    private long getMonthEndMillis() {
        Calendar cal = Calendar.getInstance();
        // start from the first day so a short target month does not roll over
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, currentYear);
        cal.set(Calendar.MONTH, currentMonth - 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime().getTime();
    }

    /**
     * Expects the categories_task_report array to have at least two entries: the first labels the
     * week option and the second the month option.
     */
    private List<CategorySelector.CategoryItem> buildReportTypes() {
        List<CategorySelector.CategoryItem> items = new ArrayList<>();

        String[] datas = getResources().getStringArray(R.array.categories_task_report);

        items.add(new CategorySelector.CategoryItem(WEEK, datas[0]));
        items.add(new CategorySelector.CategoryItem(MOUTH, datas[1]));

        return items;
    }

    /**
     * Points the month view at today's year and month, read back from formatted time strings. It
     * then re-checks the forward button, which stays disabled for the current month until the next
     * month starts.
     */
    private void resetToCurrentMonth() {
        currentYear = StringUtils.toInt(DateUtils.format(System.currentTimeMillis(), "yyyy"));
        currentMonth = StringUtils.toInt(DateUtils.format(System.currentTimeMillis(), "MM"));
        yearTxt.setText(currentYear + "年" + currentMonth + "月");
        weekOrmouth.setText(DateUtils.format(getMonthStartMillis(currentYear, currentMonth), "MM月dd日") + "~" + DateUtils.format(getMonthEndMillis(), "MM月dd日"));
        updateDownButton();
    }

    /**
     * Scans each week of currentYear and returns the last one whose span, from its first-day
     * timestamp to its last-day timestamp, contains now. If none does, for example on early
     * January days before week 1's computed Monday, it falls back to 1. currentYear must already
     * be set.
     */
    private int findCurrentWeek() {
        int result = 1;
        for (int i = 1; i<=53;i++) {
            if(i==53){
                if("".equals(getFirstDayOfWeek(currentYear,i))){
                    break;
                }
            }
            long start = getFirstDayOfWeekDate(currentYear, i);
            long now = System.currentTimeMillis();
            if (now >= start && now <= getLastDayOfWeekDate(currentYear, i)) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Order matters: currentYear must be set before findCurrentWeek and buildWeekRanges, and
     * weekRanges must exist before the label lookup and updateDownButton read it.
     */
    private void resetToCurrentWeek() {
        currentYear = StringUtils.toInt(DateUtils.format(System.currentTimeMillis(), "yyyy"));
        currentMonth = StringUtils.toInt(DateUtils.format(System.currentTimeMillis(), "MM"));
        currentWeek = findCurrentWeek();
        weekRanges = buildWeekRanges();
        yearTxt.setText(currentYear + "年第" + currentWeek + "周");
        weekOrmouth.setText(weekRanges.get(currentWeek - 1));
        updateDownButton();
    }

    /**
     * Shows a progress dialog and requests the statement for the current period. In week mode date
     * is the last-day timestamp of currentWeek. In month mode it is local midnight on the first of
     * currentMonth, for example 2024/3/1 parsed with pattern yyyy/M/d. If parsing fails, date is
     * sent as an empty string.
     */
    private void loadStatement() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("id", Account.getInstance().getUserId());
        params.put("type", String.valueOf(reportType));
        String date = "";
        if(reportType == WEEK){
            date = String.valueOf(getLastDayOfWeekDate(currentYear, currentWeek));
        }else {
            try {
                date = String.valueOf(new SimpleDateFormat("yyyy/M/d").parse(currentYear + "/" + currentMonth + "/1").getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        params.put("date",date);
        PelvaraRestClient.getResult(this, "project/task/statement", params, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String string, JSONObject object, JSONArray array, String message) {
                dismissDialog();
                // On a null object the dialog is closed, but the counts and lists keep their
                // previous values.
                if (object != null) {
                    completeTask.setText(JSONUtils.getStringByPath(object, "completed"));
                    delayTask.setText(JSONUtils.getStringByPath(object, "delayed"));
                    createTask.setText(JSONUtils.getStringByPath(object, "created"));

                    JSONArray delayedJSONArray = JSONUtils.getJSONArray(object, "delayedTasks");
                    JSONArray completedJSONArray = JSONUtils.getJSONArray(object, "completedTasks");
                    JSONArray createdJSONArray = JSONUtils.getJSONArray(object, "createdTasks");

                    // All three lists are cleared before refilling, so a repeated request does not
                    // append duplicates.
                    completedTasks.clear();
                    delayedTasks.clear();
                    createdTasks.clear();

                    addTasksToList(completedJSONArray, 1);
                    addTasksToList(delayedJSONArray, 2);
                    addTasksToList(createdJSONArray, 3);

                    // Only the selected tab's list goes to the adapter; the others wait in their
                    // caches until a tab is tapped.
                    if (selectedTab == 1) {
                        showTasks(completedTasks);
                    }else if (selectedTab == 2) {
                        showTasks(delayedTasks);
                    }else {
                        showTasks(createdTasks);
                    }
                }
            }
        });
    }
    /**
     * Tags follow the selectedTab numbering, and a tag outside 1 to 3 adds nothing. An element
     * that fails getJSONObject is logged and skipped, while the rest are still added.
     */
    private void addTasksToList(JSONArray jsonArray, int tag) {
        for (int i = 0; i < jsonArray.length(); i ++) {
            try {
                if(tag == 1){
                    completedTasks.add(parseTask(jsonArray.getJSONObject(i)));
                }else if(tag == 2){
                    delayedTasks.add(parseTask(jsonArray.getJSONObject(i)));
                }else if(tag == 3){
                    createdTasks.add(parseTask(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Steps one month forward, rolling December to January of the next year, and rewrites both
     * labels. The forward button is only wired while updateDownButton allows it.
     */
    private void nextMonth() {
        if (currentMonth < 12) {
            currentMonth += 1;
        } else {
            currentYear += 1;
            currentMonth = 1;
        }
        yearTxt.setText(currentYear + "年" + currentMonth + "月");
        weekOrmouth.setText(DateUtils.format(getMonthStartMillis(currentYear, currentMonth), "MM月dd日") + "~" + DateUtils.format(getMonthEndMillis(), "MM月dd日"));
    }

    /**
     * Past the last entry of weekRanges it moves to week 1 of the next year. It rebuilds
     * weekRanges for that year before the label lookup, so index currentWeek minus 1 stays inside
     * the list.
     */
    private void nextWeek() {
        if (currentWeek < weekRanges.size()) {
            currentWeek += 1;
        } else {
            currentYear += 1;
            currentWeek = 1;
            weekRanges = buildWeekRanges();
        }
        yearTxt.setText(currentYear + "年第" + currentWeek + "周");
        weekOrmouth.setText(weekRanges.get(currentWeek - 1));
    }

    /**
     * January steps back to December of the previous year. Here months 1 to 9 get a leading zero
     * in the label, for example 2024年03月, while month 10 and up print as they are.
     */
    private void previousMonth() {
        if (currentMonth > 1) {
            currentMonth -= 1;
        } else {
            currentYear -= 1;
            currentMonth = 12;
        }
        String yearMonth;
        if (currentMonth>9) {
            yearMonth = currentYear + "年" + currentMonth + "月";
        }else {
            yearMonth = currentYear + "年0" + currentMonth + "月";
        }
        yearTxt.setText(yearMonth);
        weekOrmouth.setText(DateUtils.format(getMonthStartMillis(currentYear, currentMonth), "MM月dd日") + "~" + DateUtils.format(getMonthEndMillis(), "MM月dd日"));
    }

    /**
     * Stepping back from week 1 rebuilds weekRanges for the previous year first and then uses its
     * size as the week. It therefore lands on week 52 or 53, depending on how many entries that
     * year has.
     */
    private void previousWeek() {
        if (currentWeek > 1) {
            currentWeek -= 1;
            yearTxt.setText(currentYear + "年第" + currentWeek + "周");
            weekOrmouth.setText(weekRanges.get(currentWeek - 1));
        } else {
            currentYear -= 1;
            weekRanges = buildWeekRanges();
            currentWeek = weekRanges.size();

            yearTxt.setText(currentYear + "年第" + currentWeek + "周");
            weekOrmouth.setText(weekRanges.get(currentWeek - 1));
        }
    }

    /**
     * Copies the given cache into the adapter's list rather than swapping references, so clearing
     * a cache in loadStatement does not change what is on screen until the next showTasks. The
     * empty view is shown only when the copied list is empty.
     */
    private void showTasks(List<TaskListItem> items) {
        displayItems.clear();
        displayItems.addAll(items);
        adapter.notifyDataSetChanged();
        findViewById(R.id.empty_view).setVisibility(displayItems.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * index uses the same 1 to 3 numbering as selectedTab. The chosen tab's texts turn white and
     * its arrow shows, while the other two get the normal text color and hide their arrows. Any
     * other value leaves all three unselected.
     */
    private void updateTabs(int index) {
        complete.setTextColor(getResources().getColor(index == 1 ? R.color.color_white : R.color.task_report_txt));
        completeTask.setTextColor(getResources().getColor(index == 1 ? R.color.color_white : R.color.task_report_txt));
        completeArrow.setVisibility(index == 1 ? View.VISIBLE : View.GONE);

        delay.setTextColor(getResources().getColor(index == 2 ? R.color.color_white : R.color.task_report_txt));
        delayTask.setTextColor(getResources().getColor(index == 2 ? R.color.color_white : R.color.task_report_txt));
        delayArrow.setVisibility(index == 2 ? View.VISIBLE : View.GONE);

        create.setTextColor(getResources().getColor(index == 3 ? R.color.color_white : R.color.task_report_txt));
        createTask.setTextColor(getResources().getColor(index == 3 ? R.color.color_white : R.color.task_report_txt));
        createArrow.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns an empty string when getFirstDayOfWeekDate returns 0 for week 53. buildWeekRanges
     * and findCurrentWeek stop when they see that empty string.
     */
    public String getFirstDayOfWeek(int year, int weekNumber) {
        long date = getFirstDayOfWeekDate(year, weekNumber);
        if (date == 0L) {
            return "";
        }
        return DateUtils.format(date, "M月dd日");
    }

    /**
     * Week n is found by taking January 1 of the year, at the present clock time, adding n times 7
     * days and moving back to the Monday of that week. For example, in a year where January 1 is a
     * Monday, week 1 gives January 8 and week 2 gives January 15. For week 53 the shifted date
     * must still fall in month 12, otherwise 0 is returned.
     */
    public long getFirstDayOfWeekDate(int year, int weekNumber) {
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DATE, 1);

        Calendar calFirst = (GregorianCalendar) cal.clone();
        calFirst.add(Calendar.DATE, weekNumber * 7);

        if(weekNumber == 53){
            SimpleDateFormat sdf = new SimpleDateFormat("M");
            if(!"12".equals(sdf.format(calFirst.getTime()))){
                return 0L;
            }
        }
        return getFirstDayOfWeek(calFirst.getTime()).getTime();
    }

    public String getLastDayOfWeek(int year, int weekNumber) {
        return DateUtils.format(getLastDayOfWeekDate(year, weekNumber), "M月dd日");
    }

    /**
     * Uses the same anchor as getFirstDayOfWeekDate, January 1 plus n times 7 days, but without
     * the week 53 check. loadStatement sends this value as the week's date.
     */
    public long getLastDayOfWeekDate(int year, int weekNumber) {
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DATE, 1);

        Calendar calFirst = (GregorianCalendar) cal.clone();
        calFirst.add(Calendar.DATE, weekNumber * 7);
        return getLastDayOfWeek(calFirst.getTime()).getTime();
    }

    /**
     * ButterKnife.bind has to run before initView and the listener setup, since both use the bound
     * views. titleView is assigned before the first setTitle here, so the override writes into the
     * custom title. The screen opens in week mode on the current week with the delayed tab and
     * loads once at the end, after the period fields are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_task_report_layout);
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);
        initView();

        initToolbar();
        titleView = findViewById(R.id.custom_title);
        titleView.setVisibility(View.VISIBLE);
        CategorySelector selector = new CategorySelector(this, titleView, buildReportTypes(), new CategorySelector.OnTypeChangedListener() {
            // Reselecting the current type does nothing. A change swaps the step button texts,
            // resets to the current week or month, and reloads.
            @Override
            public void onTypeChanged(int tag, String text) {
                if (reportType == tag) {
                    return;
                }
                reportType = tag;
                if (reportType == WEEK) {
                    upSelector.setText(getString(R.string.task_report_upweek));
                    downSelector.setText(getString(R.string.task_report_downweek));

                    resetToCurrentWeek();
                }else {
                    upSelector.setText(getString(R.string.task_report_upmouth));
                    downSelector.setText(getString(R.string.task_report_downmouth));
                    resetToCurrentMonth();
                }
                setTitle(text);
                loadStatement();
            }
        });

        setTitle(selector.getSelectedTitle());

        completeLayout.setOnClickListener(clickListener);
        delayLayout.setOnClickListener(clickListener);
        createLayout.setOnClickListener(clickListener);
        upSelector.setOnClickListener(clickListener);
        downSelector.setOnClickListener(clickListener);

        resetToCurrentWeek();

        updateTabs(selectedTab);
        loadStatement();
    }

    /**
     * Unregisters from EventBus to match the register call in onCreate, so events stop reaching a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers OnTaskChangedEvent to this method on the main thread, by its name. Only
     * TYPE_TASK_CHANGE reloads the statement for the period on screen.
     */
    public void onEventMainThread(OnTaskChangedEvent event) {
        if(event == null){
            return;
        }
        if(event.type == OnTaskChangedEvent.TYPE_TASK_CHANGE){
            loadStatement();
        }
    }

    /**
     * Fills the empty-state image and texts once; showTasks only toggles the visibility of
     * empty_view.
     */
    protected void setEmptyView() {
        ((ImageView)findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_task);
        ((TextView)findViewById(R.id.tv_empty_title)).setText("暂无任务");
        ((TextView)findViewById(R.id.tv_empty_hint)).setText("这里还没有内容哦");
    }

    /**
     * Before titleView is assigned in onCreate, the text goes to the normal activity title.
     * Afterwards the activity title is blanked and the text is shown in the custom title view.
     */
    @Override
    public void setTitle(CharSequence text) {
        if (titleView != null) {
            super.setTitle("");
            titleView.setText(text);
            showView(titleView);
        } else {
            super.setTitle(text);
        }
    }

    /**
     * Moves the date back to the Monday of its week and keeps the time of day, because the
     * calendar's week starts on Monday. A Sunday therefore maps to the Monday six days earlier.
     */
    public Date getFirstDayOfWeek(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(7);
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return cal.getTime();
    }

    /**
     * Asks for day-of-week Monday plus 6, a value past Saturday that the lenient calendar counts
     * onward from that week's Monday. This gives the Sunday that ends the same Monday-based week.
     */
    public Date getLastDayOfWeek(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setMinimalDaysInFirstWeek(7);
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6);
        return cal.getTime();
    }
}
