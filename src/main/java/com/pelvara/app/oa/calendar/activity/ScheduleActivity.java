/*
 * Shows the user's schedule in a CalendarView with month, week and list layers, plus a floating
 * button for creating an entry. onCreate starts a calendar sync through the ScheduleDataUtil
 * singleton and registers on EventBus for sync status events, which set the title and the network
 * status bar. When the calendar finishes initialising, the current layer and every later-created
 * layer of each kind get a change listener registered with ScheduleDataUtil. Those listeners
 * refill list items or per-day counts when notified. onDestroy removes the listeners and the
 * EventBus registration.
 */
package com.pelvara.app.oa.calendar.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.event.SyncCalendarStatusEvent;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.utils.ScheduleDataUtil;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.app.oa.calendar.view.ListItemLayer;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnEveryDayClickListener;
import com.pelvara.design.widget.calendar.impl.OnInitListener;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.design.widget.calendar.layer.WeekLayer;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;
import com.pelvara.lib.sdk.utils.AnimHelper;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleActivity extends BaseActivity {

    @BindView(R.id.mNetStatusBar)
    RelativeLayout mStatusView;

    @BindView(R.id.calendar_view)
    CalendarView mCalendarView;

    @BindView(R.id.schedule_list_fragment)
    LinearLayout scheduleView;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * Y position of the last ACTION_DOWN. Drag distance is measured from this point, not from the
     * previous move event.
     */
    private float lastTouchY = 0f;

    /**
     * True while the button's show or hide animation runs, so that a second animation does not
     * start on top of it.
     */
    private boolean isScrolling = false;

    @Override
    protected boolean shouldShowToolbarElevation() {
        return false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schedule_layout);
        initToolbar();
        // Registration lets onEventMainThread receive SyncCalendarStatusEvent. It is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        // Binds the annotated views after setContentView, so fields such as scheduleView are
        // non-null from here on.
        ButterKnife.bind(this);
        ScheduleDataUtil.getInstance().syncCalendar();
        // Animates children of the list container as they are added or removed.
        scheduleView.setLayoutTransition(new LayoutTransition());

        final AppBarLayout appBarLayout = findViewById(R.id.appbar);
        // StateListAnimator exists only from API 21, so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (appBarLayout != null) {
                // The animators' target is replaced by the view the StateListAnimator is attached to
                StateListAnimator stateListAnimator = new StateListAnimator();
                // An empty state set matches every view state, so the app bar is held at zero
                // elevation and zero translationZ, which removes its shadow.
                stateListAnimator.addState(new int[]{},
                        ObjectAnimator.ofFloat(Integer.valueOf(R.id.view), "elevation", 0).setDuration(3));
                stateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(Integer.valueOf(R.id.view), "translationZ", 0).setDuration(3));
                appBarLayout.setStateListAnimator(stateListAnimator);
            }
        }
        View line = findViewById(R.id.toolbar_line);
        if (null != line) {
            // Hides the divider under the toolbar. The null check covers layouts that lack it.
            line.setVisibility(View.GONE);
        }
        // Status 1 is the value onEventMainThread treats as a sync in progress, so a sync already
        // running when this activity opens still shows the syncing title.
        if (1 == ScheduleDataUtil.getInstance().getSyncStatus()) {
            setTitle("日程同步中...");
        } else {
            setTitle(R.string.schedule_my);
        }
        mCalendarView.setOnInitListener(new CalendarViewInitListener());
        mCalendarView.setOnEveryDayClickListener(new OnEveryDayClickListener() {
            @Override
            public void onEveryDayClick(CalendarInfo calendarInfo) {
                PelvaraAgent.trackEvent("M10287");
            }
        });

        mCalendarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning the handler's false result lets the calendar keep processing every
                // touch; the listener only watches drags.
                return handleCalendarTouch(motionEvent);
            }
        });

    }

    /**
     * Shows the button on a downward drag and hides it on an upward drag, with a 100-pixel
     * threshold from the touch-down point. Example: after a down at y=400, a move to y=520 gives
     * 120 > 100 and animates the button in, while a move to y=280 gives -120 and animates it out.
     */
    private boolean handleCalendarTouch(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = motionEvent.getY();

                // Without the isScrolling check, every move event past the threshold would start
                // the animation again.
                if (currentY - lastTouchY > 100 && !isScrolling) {
                    // The flag is set by the animation callbacks, so it follows the animation's
                    // actual start and its end or cancel.
                    AnimHelper.animateIn(fab, new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            isScrolling = true;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            isScrolling = false;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            isScrolling = false;
                        }
                    });
                } else if (currentY - lastTouchY < -100 && !isScrolling) {
                    AnimHelper.animateOut(fab, new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            isScrolling = true;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            isScrolling = false;
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            isScrolling = false;
                        }
                    });
                }
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // In year mode, back returns to month mode at the selected date instead of closing the
        // activity.
        if (mCalendarView.isYearMode()) {
            CalendarInfo calendarInfo = mCalendarView.getCalendarSelInfo();
            mCalendarView.selectCalendarInfo(calendarInfo, CalendarMode.MONTH);
            mCalendarView.initYearBarLayerEvent(calendarInfo, CalendarMode.MONTH);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Wires the calendar once it is ready. onInitBefore points it at today before it is built.
     */
    private class CalendarViewInitListener implements OnInitListener {

        @Override
        public void onInitBefore(CalendarView calendarView) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based and is passed unchanged.
            calendarView.setTime(year, month, day);
        }

        @Override
        public void onInitFinished(CalendarView calendarView) {
            // The list layer shown at start gets no direct refresh here. The notifyDataChanged
            // call at the end of this method reaches it through its registered listener.
            ListLayer listLayer = calendarView.getListLayerManager().getLayer();
            listLayer.setOnPullUpRefreshListener(new ScheduleListRefreshListener());
            listLayer.setOnItemClickListener(new ScheduleListItemClickListener());
            ScheduleDataUtil.getInstance().addChangeListener(new ScheduleDataListChangeListener(listLayer));
            // Layers created later get the same listeners plus an immediate refresh, because they
            // were not yet registered when earlier notifications went out.
            calendarView.getListLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                @Override
                public void onAfterLayerCreate(CalendarInfo calendarInfo) {
                    ListLayer listLayer = (ListLayer) mCalendarView.getListLayerManager().getLayerInCache(calendarInfo);
                    listLayer.setOnPullUpRefreshListener(new ScheduleListRefreshListener());
                    listLayer.setOnItemClickListener(new ScheduleListItemClickListener());
                    ScheduleDataListChangeListener dataChangeListener = new ScheduleDataListChangeListener(listLayer);
                    dataChangeListener.onScheduleDataChanged();
                    // Each created layer adds another listener to the singleton. These accumulate
                    // until removeChangeListeners runs in onDestroy.
                    ScheduleDataUtil.getInstance().addChangeListener(dataChangeListener);
                }
            });

            MonthLayer monthLayer = calendarView.getMonthLayerManager().getLayer();
            ScheduleMonthDataListChangeListener monthDataListChangeListener = new ScheduleMonthDataListChangeListener(monthLayer);
            // Filled at once with the current counts, then kept in step through the singleton's
            // notifications.
            monthDataListChangeListener.onScheduleDataChanged();
            ScheduleDataUtil.getInstance().addChangeListener(monthDataListChangeListener);
            calendarView.getMonthLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                @Override
                public void onAfterLayerCreate(CalendarInfo calendarInfo) {
                    // The cache lookup uses a copy of the date in MONTH mode, unlike the list and
                    // week lookups, which pass calendarInfo as given.
                    CalendarInfo createdCalendarInfo = new CalendarInfo(calendarInfo.getYear(), calendarInfo.getMonth(),
                            calendarInfo.getDay(), CalendarMode.MONTH);
                    MonthLayer monthLayer = (MonthLayer) mCalendarView.getMonthLayerManager().getLayerInCache(createdCalendarInfo);
                    ScheduleMonthDataListChangeListener monthDataListChangeListener = new ScheduleMonthDataListChangeListener(monthLayer);
                    monthDataListChangeListener.onScheduleDataChanged();
                    ScheduleDataUtil.getInstance().addChangeListener(monthDataListChangeListener);
                }
            });

            WeekLayer weekLayer = calendarView.getWeekLayerManager().getLayer();
            ScheduleWeekDataListChangeListener weekDataListChangeListener = new ScheduleWeekDataListChangeListener(weekLayer);
            weekDataListChangeListener.onScheduleDataChanged();
            ScheduleDataUtil.getInstance().addChangeListener(weekDataListChangeListener);
            calendarView.getWeekLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                @Override
                public void onAfterLayerCreate(CalendarInfo calendarInfo) {
                    WeekLayer weekLayer = (WeekLayer) mCalendarView.getWeekLayerManager().getLayerInCache(calendarInfo);
                    ScheduleWeekDataListChangeListener weekDataListChangeListener = new ScheduleWeekDataListChangeListener(weekLayer);
                    weekDataListChangeListener.onScheduleDataChanged();
                    ScheduleDataUtil.getInstance().addChangeListener(weekDataListChangeListener);
                }
            });
            // Fires every registered listener once, including the one for the initial list layer,
            // which was not refreshed directly.
            ScheduleDataUtil.getInstance().notifyDataChanged();
        }
    }

    /**
     * Supplies list items for one day. onRefreshBegin asks ScheduleDataUtil to load that day's
     * time range, and onRefresh builds item layers from the day's cached schedules.
     */
    public class ScheduleListRefreshListener implements ListLayer.OnPullUpRefreshListener {

        //同步刷新新的数据到list layer
        @Override
        public List<CalendarLayer> onRefresh(final ListLayer listLayer) {
            final CalendarInfo calendarInfo = listLayer.getModeInfo();
            List<ScheduleData> scheduleDataList = ScheduleDataUtil.getInstance()
                    .getDaySchedules(calendarInfo.getYear(), calendarInfo.getMonth(), calendarInfo.getDay());
            // A null or empty day yields an empty list, not null.
            boolean isEmpty = scheduleDataList == null || scheduleDataList.size() <= 0;
            List<CalendarLayer> calendarLayerList = new ArrayList<>();
            if (isEmpty)
                return calendarLayerList;
            // Each existing entry is cast to ListItemLayer, so the list layer must hold only
            // ListItemLayer items.
            List<CalendarLayer> originScheduleDataList = listLayer.getDataList();
            boolean isDataChanged = false;
            // The data counts as unchanged only when the sizes match and every item is equal in
            // order. Any size difference or unequal pair marks a change.
            if (originScheduleDataList.size() != scheduleDataList.size()) {
                isDataChanged = true;
            } else {
                for (int i = 0; i < originScheduleDataList.size(); i++) {
                    CalendarLayer calendarLayer = originScheduleDataList.get(i);
                    ScheduleData originScheduleData = ((ListItemLayer) calendarLayer).getScheduleData();
                    ScheduleData newScheduleData = scheduleDataList.get(i);
                    if (!originScheduleData.equals(newScheduleData)) {
                        isDataChanged = true;
                        break;
                    }
                }
            }
            // Returning null here, as opposed to the empty list above, signals that the shown
            // items already match the data.
            if (!isDataChanged)
                return null;
            for (int i = 0; i < scheduleDataList.size(); i++) {
                ScheduleData scheduleData = scheduleDataList.get(i);
                ListItemLayer listItemLayer = new ListItemLayer(scheduleData,
                        listLayer.getBorderRect().width(), listLayer.getResources());
                calendarLayerList.add(listItemLayer);
            }
            return calendarLayerList;
        }

        @Override
        public void onRefreshBegin(ListLayer listLayer) {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes all time fields, so the start is local midnight of the list layer's
            // day.
            calendar.clear();
            calendar.set(listLayer.getModeInfo().getYear(), listLayer.getModeInfo().getMonth(),
                    listLayer.getModeInfo().getDay());
            String calendarStartTime = String.valueOf(calendar.getTimeInMillis());
            // Setting hour 24 rolls over to the next day's midnight on the default lenient
            // Calendar. Day D therefore becomes the range D 00:00 to D+1 00:00, in milliseconds.
            calendar.set(Calendar.HOUR_OF_DAY, 24);
            String calendarEndTime = String.valueOf(calendar.getTimeInMillis());
            //刷新
            ScheduleDataUtil.getInstance().loadListLayerData(listLayer, calendarStartTime, calendarEndTime);
        }
    }

    /**
     * Re-pulls a list layer's items whenever the schedule data changes.
     */
    private class ScheduleDataListChangeListener implements ScheduleDataUtil.OnScheduleDataChangeListener {
        private ListLayer listLayer;

        public ScheduleDataListChangeListener(ListLayer listLayer) {
            this.listLayer = listLayer;
        }

        @Override
        public void onScheduleDataChanged() {
            listLayer.refreshData();
        }
    }

    /**
     * Recomputes per-day schedule counts for a month layer and marks today when it is shown.
     */
    private class ScheduleMonthDataListChangeListener implements ScheduleDataUtil.OnScheduleDataChangeListener {
        private MonthLayer monthLayer;

        public ScheduleMonthDataListChangeListener(MonthLayer monthLayer) {
            this.monthLayer = monthLayer;
        }

        @Override
        public void onScheduleDataChanged() {
            int[] currentTimes = ScheduleUtil.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> lunarInfoList = monthLayer.getLunarInfoList();
            // Only indices area[0] through area[1] of the layer's day list are counted, both ends
            // inclusive. Other indices keep no counts after clearData.
            int[] area = monthLayer.getAreaIndex();
            // Counts are cleared first, so days whose schedules were removed lose their count.
            monthLayer.clearData();
            for (int i = area[0]; i <= area[1]; i++) {
                LunarInfo lunarInfo = lunarInfoList.get(i);
                List<ScheduleData> scheduleDataList = ScheduleDataUtil.getInstance()
                        .getDaySchedules(lunarInfo.solarYear, lunarInfo.solarMonth, lunarInfo.solarDay);
                if (scheduleDataList != null && scheduleDataList.size() > 0) {
                    monthLayer.addData(i, scheduleDataList.size());
                }
                // Compares each day field by field with today's values from ScheduleUtil.
                // setDefaultDay receives only the day of the month.
                if (lunarInfo.solarYear == currentTimes[0] && lunarInfo.solarMonth == currentTimes[1]
                        && lunarInfo.solarDay == currentTimes[2]) {
                    monthLayer.setDefaultDay(currentTimes[2]);
                }
            }
            // Invalidating the whole view redraws the changed counts.
            mCalendarView.invalidate();
        }
    }

    /**
     * Works like the month listener, except that every day in the week layer's list is counted.
     */
    private class ScheduleWeekDataListChangeListener implements ScheduleDataUtil.OnScheduleDataChangeListener {
        private WeekLayer weekLayer;

        public ScheduleWeekDataListChangeListener(WeekLayer weekLayer) {
            this.weekLayer = weekLayer;
        }

        @Override
        public void onScheduleDataChanged() {
            int[] currentTimes = ScheduleUtil.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> lunarInfoList = weekLayer.getLunarInfoList();
            weekLayer.clearData();
            for (int i = 0; i < lunarInfoList.size(); i++) {
                LunarInfo lunarInfo = lunarInfoList.get(i);
                List<ScheduleData> scheduleDataList = ScheduleDataUtil.getInstance()
                        .getDaySchedules(lunarInfo.solarYear, lunarInfo.solarMonth, lunarInfo.solarDay);
                if (scheduleDataList != null && scheduleDataList.size() > 0) {
                    weekLayer.addData(i, scheduleDataList.size());
                }
                if (lunarInfo.solarYear == currentTimes[0] && lunarInfo.solarMonth == currentTimes[1]
                        && lunarInfo.solarDay == currentTimes[2]) {
                    weekLayer.setDefaultDay(currentTimes[2]);
                }
            }
            mCalendarView.invalidate();
        }
    }

    private class ScheduleListItemClickListener implements ListLayer.OnItemClickListener {
        /**
         * Kept per instance. Each list layer gets its own listener, so the click window applies to
         * each layer separately.
         */
        private long lastClickTime;

        @Override
        public void onItemClick(ListLayer listLayer, int position, CalendarLayer calendarLayer) {
            long currentTime = System.currentTimeMillis();
            // Ignores repeated clicks within 600 ms
            if (Math.abs(currentTime - lastClickTime) > 600L) {
                lastClickTime = currentTime;
                ListItemLayer listItemLayer = (ListItemLayer) calendarLayer;
                ScheduleData scheduleData = listItemLayer.getScheduleData();
                ScheduleDetailActivity.navScheduleDetailActivity(ScheduleActivity.this, scheduleData);
                PelvaraAgent.trackEvent("M10088");
                PelvaraAgent.trackEvent("M10290");
            }
        }
    }

    @OnClick(R.id.fab)
    public void create(View view) {
        createSchedule();
        PelvaraAgent.trackEvent("M10087");
        PelvaraAgent.trackEvent("M10289");
    }

    /**
     * Opens the create screen with the selected date combined with the current time of day, or
     * with now when nothing is selected. Example: selected day D and a current time of
     * 14:05:37.812 give D 14:05:37.000.
     */
    public void createSchedule() {
        CalendarInfo calendarInfo = mCalendarView.getCalendarSelInfo();
        long angendaSelectTime;
        if (calendarInfo == null) {
            angendaSelectTime = System.currentTimeMillis();
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // This call overwrites the second reset above with the current second, so only the
            // millisecond stays zero.
            calendar.set(calendarInfo.getYear(), calendarInfo.getMonth(), calendarInfo.getDay(), hour, minute, second);
            angendaSelectTime = calendar.getTimeInMillis();
        }
        ScheduleCreateActivity.runActivity(this, angendaSelectTime);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Removing the listeners stops the singleton from calling into this activity's layers
        // after the activity is gone.
        ScheduleDataUtil.getInstance().removeChangeListeners();
        mCalendarView.clear();
        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread, based on the method name. Status 1 shows the
     * syncing title; status 2 shows the normal title and hides the status bar; status 3 shows the
     * normal title and the status bar.
     */
    public void onEventMainThread(SyncCalendarStatusEvent event) {
        if (1 == event.status) {
            setTitle("日程同步中...");
            mStatusView.setVisibility(View.GONE);
        } else if (2 == event.status) {
            setTitle("我的日程");
            mStatusView.setVisibility(View.GONE);
        } else if (3 == event.status) {
            setTitle("我的日程");
            mStatusView.setVisibility(View.VISIBLE);
        }

    }

    @OnClick(R.id.mNetStatusBar)
    public void clickCancel(View view) {
        // Tapping the status bar only hides it. A later status 3 event shows it again.
        mStatusView.setVisibility(View.GONE);
    }
}
