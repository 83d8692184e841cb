package com.pelvara.app.oa.outdoor.moudle.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.event.SyncCalendarStatusEvent;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.plan.canlendar.CommonListItemLayer;
import com.pelvara.app.oa.outdoor.moudle.plan.canlendar.ODPlanDataUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnInitListener;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.design.widget.calendar.layer.WeekLayer;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 外勤计划日历: 月, 周和当天列表, 数据来自 ODPlanDataUtil 的缓存; 点击计划查看详情, 按钮新建计划
 */
public class ODPlanActivity extends BaseActivity {

    @BindView(R.id.mNetStatusBar)
    RelativeLayout mStatusView;

    @BindView(R.id.calendar_view)
    CalendarView mCalendarView;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * The listeners this screen registers with the ODPlanDataUtil singleton, removed in onDestroy.
     */
    private List<ODPlanDataUtil.OnScheduleDataChangeListener> mDataChangeListeners = new ArrayList<>();

    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, ODPlanActivity.class));
    }

    @Override
    protected boolean shouldShowToolbarElevation() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_layout);
        initToolbar();
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        setTitle(R.string.od_plan_title);
        mCalendarView.setOnInitListener(new PlanCalendarInitListener());
        ODPlanDataUtil.getInstance().startSync();
    }

    private class PlanCalendarInitListener implements OnInitListener {

        @Override
        public void onInitBefore(CalendarView calendarView) {
            Calendar calendar = Calendar.getInstance();
            calendarView.setTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onInitFinished(CalendarView calendarView) {
            watchListLayer(calendarView.getListLayerManager().getLayer());
            calendarView.getListLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                @Override
                public void onAfterLayerCreate(CalendarInfo calendarInfo) {
                    watchListLayer((ListLayer) mCalendarView.getListLayerManager().getLayerInCache(calendarInfo));
                }
            });

            watchMonthLayer(calendarView.getMonthLayerManager().getLayer());
            calendarView.getMonthLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                @Override
                public void onAfterLayerCreate(CalendarInfo calendarInfo) {
                    CalendarInfo monthInfo = new CalendarInfo(calendarInfo.getYear(), calendarInfo.getMonth(),
                            calendarInfo.getDay(), CalendarMode.MONTH);
                    watchMonthLayer((MonthLayer) mCalendarView.getMonthLayerManager().getLayerInCache(monthInfo));
                }
            });

            watchWeekLayer(calendarView.getWeekLayerManager().getLayer());
            calendarView.getWeekLayerManager().registerOnLayerCreateListener(new OnLayerCreateListener() {
                @Override
                public void onAfterLayerCreate(CalendarInfo calendarInfo) {
                    watchWeekLayer((WeekLayer) mCalendarView.getWeekLayerManager().getLayerInCache(calendarInfo));
                }
            });
            ODPlanDataUtil.getInstance().notifyDataRefreshed();
        }
    }

    /**
     * Registers a listener with the ODPlanDataUtil singleton and keeps it, so onDestroy can remove it.
     */
    private void addDataChangeListener(ODPlanDataUtil.OnScheduleDataChangeListener listener) {
        mDataChangeListeners.add(listener);
        ODPlanDataUtil.getInstance().addScheduleDataChangeListener(listener);
    }

    private void watchListLayer(final ListLayer listLayer) {
        listLayer.setOnPullUpRefreshListener(new PlanListRefreshListener());
        listLayer.setOnItemClickListener(new ListLayer.OnItemClickListener() {
            @Override
            public void onItemClick(ListLayer layer, int position, CalendarLayer calendarLayer) {
                ODPlanModel model = ((CommonListItemLayer) calendarLayer).getModel();
                ODPlanDetailActivity.runActivity(ODPlanActivity.this, model.getId());
            }
        });
        addDataChangeListener(new ODPlanDataUtil.OnScheduleDataChangeListener() {
            @Override
            public void onScheduleDataChanged() {
                listLayer.refreshData();
            }
        });
        listLayer.refreshData();
    }

    private void watchMonthLayer(final MonthLayer monthLayer) {
        ODPlanDataUtil.OnScheduleDataChangeListener listener = new ODPlanDataUtil.OnScheduleDataChangeListener() {
            @Override
            public void onScheduleDataChanged() {
                List<LunarInfo> lunarInfoList = monthLayer.getLunarInfoList();
                int[] area = monthLayer.getAreaIndex();
                monthLayer.clearData();
                for (int i = area[0]; i <= area[1]; i++) {
                    markDay(lunarInfoList.get(i), i, monthLayer, null);
                }
                mCalendarView.invalidate();
            }
        };
        listener.onScheduleDataChanged();
        addDataChangeListener(listener);
    }

    private void watchWeekLayer(final WeekLayer weekLayer) {
        ODPlanDataUtil.OnScheduleDataChangeListener listener = new ODPlanDataUtil.OnScheduleDataChangeListener() {
            @Override
            public void onScheduleDataChanged() {
                List<LunarInfo> lunarInfoList = weekLayer.getLunarInfoList();
                weekLayer.clearData();
                for (int i = 0; i < lunarInfoList.size(); i++) {
                    markDay(lunarInfoList.get(i), i, null, weekLayer);
                }
                mCalendarView.invalidate();
            }
        };
        listener.onScheduleDataChanged();
        addDataChangeListener(listener);
    }

    /**
     * Marks the number of plans of one day cell, and today.
     */
    private void markDay(LunarInfo lunarInfo, int index, MonthLayer monthLayer, WeekLayer weekLayer) {
        int[] today = ScheduleUtil.getYearMonthDay(System.currentTimeMillis());
        List<ODPlanModel> plans = ODPlanDataUtil.getInstance().getPlansForDate(lunarInfo.solarYear, lunarInfo.solarMonth, lunarInfo.solarDay, null);
        boolean isToday = lunarInfo.solarYear == today[0] && lunarInfo.solarMonth == today[1] && lunarInfo.solarDay == today[2];
        if (monthLayer != null) {
            if (plans != null && !plans.isEmpty()) {
                monthLayer.addData(index, plans.size());
            }
            if (isToday) {
                monthLayer.setDefaultDay(today[2]);
            }
        } else {
            if (plans != null && !plans.isEmpty()) {
                weekLayer.addData(index, plans.size());
            }
            if (isToday) {
                weekLayer.setDefaultDay(today[2]);
            }
        }
    }

    private class PlanListRefreshListener implements ListLayer.OnPullUpRefreshListener {

        @Override
        public List<CalendarLayer> onRefresh(ListLayer listLayer) {
            CalendarInfo info = listLayer.getModeInfo();
            List<ODPlanModel> plans = ODPlanDataUtil.getInstance().getPlansForDate(info.getYear(), info.getMonth(), info.getDay(), null);
            List<CalendarLayer> layers = new ArrayList<>();
            if (plans != null) {
                for (ODPlanModel plan : plans) {
                    layers.add(new CommonListItemLayer(plan, null, listLayer.getBorderRect().width(), listLayer.getResources()));
                }
            }
            return layers;
        }

        @Override
        public void onRefreshBegin(ListLayer listLayer) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(listLayer.getModeInfo().getYear(), listLayer.getModeInfo().getMonth(), listLayer.getModeInfo().getDay());
            long start = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            ODPlanDataUtil.getInstance().fetchPlans(listLayer, start, calendar.getTimeInMillis(), null);
        }
    }

    @OnClick(R.id.fab)
    public void create(View view) {
        CalendarInfo calendarInfo = mCalendarView.getCalendarSelInfo();
        long time = System.currentTimeMillis();
        if (calendarInfo != null) {
            // The selected day at the current time of day.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.YEAR, calendarInfo.getYear());
            calendar.set(Calendar.MONTH, calendarInfo.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, calendarInfo.getDay());
            time = calendar.getTimeInMillis();
        }
        ODPlanNewActivity.runActivity(this, time);
    }

    public void onEventMainThread(SyncCalendarStatusEvent event) {
        if (1 == event.status) {
            setTitle("计划同步中...");
            mStatusView.setVisibility(View.GONE);
        } else if (2 == event.status) {
            setTitle(R.string.od_plan_title);
            mStatusView.setVisibility(View.GONE);
        } else if (3 == event.status) {
            setTitle(R.string.od_plan_title);
            mStatusView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.mNetStatusBar)
    public void clickCancel(View view) {
        mStatusView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        for (ODPlanDataUtil.OnScheduleDataChangeListener listener : mDataChangeListeners) {
            ODPlanDataUtil.getInstance().removeScheduleDataChangeListener(listener);
        }
        mCalendarView.clear();
        super.onDestroy();
    }
}
