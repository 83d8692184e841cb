/*
 * Wraps a `CalendarView` and fills its month, week and "recent tasks" list layers with task data
 * pulled per day from an `OnGetDataListener`. Once the calendar finishes initialising, the current
 * layers are wrapped in weakly-held data-change listeners. Create hooks are registered so that
 * layers built later are filled and registered too. `refreshUI` pushes a data update to every live
 * listener and prunes those whose layer has been collected. The list layer's pull-up refresh
 * rebuilds its task items from the same data source and reports refresh starts to an
 * `OnRefreshDataListener`.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.calendar.CalendarView;
import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnEveryDayClickListener;
import com.pelvara.design.widget.calendar.impl.OnInitListener;
import com.pelvara.design.widget.calendar.impl.OnLayerCreateListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.design.widget.calendar.layer.TaskItemLayer;
import com.pelvara.design.widget.calendar.layer.WeekLayer;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;
import com.pelvara.design.widget.calendar.model.TaskModel;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProjectCalendarView extends FrameLayout {

    public static final String TAG = "ProjectCalendarView";

    /**日历控件*/
    private CalendarView mCalendarView;

    private OnGetDataListener mOnGetDataListener;
    /**
     * Entries whose list, month or week layer has been released are dropped in refreshUI. The listener
     * classes below keep Object equality, so each new instance is kept.
     */
    private List<OnDataChangeListener> mDataChangeListenerList = new ArrayList<>();
    private OnRefreshDataListener mOnRefreshDataListener;

    private String defaultDesc;
    private int defaultImg;
    private ListLayer.OnItemClickListener onItemClickListener;
    private ListLayer.OnPullUpRefreshListener onPullUpRefreshListener;

    /**
     * Returns null when no source is set. Every caller treats null and an empty list alike as "no
     * tasks that day".
     */
    private List<TaskModel> getData(int solarYear, int solarMonth, int solarDay) {
        List<TaskModel> dataList = null;
        if(mOnGetDataListener != null){
            dataList = mOnGetDataListener.getTasks(solarYear, solarMonth, solarDay);
        }
        return dataList;
    }

    public ProjectCalendarView(Context context) {
        this(context, null);
    }

    public ProjectCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProjectCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The calendar is created and added before `init`, so the init listener is attached to a
        // view that already exists.
        mCalendarView = new CalendarView(context);
        addView(mCalendarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        init();

        // Set after `init` registers its listener, and passed as a literal ARGB colour.
        CalendarColor.setCalendarPrimaryColor(0xFF1AB394);
    }

    /**
     * Hour, minute, second and millisecond keep the current time; only the date changes. The
     * selected month goes straight into `Calendar.set`, matching `onInitBefore`, which feeds
     * `Calendar.MONTH` into the calendar.
     */
    public long getSelectTime() {
        Calendar c = Calendar.getInstance();
        c.set(mCalendarView.getCalendarSelInfo().getYear(), mCalendarView.getCalendarSelInfo().getMonth(), mCalendarView.getCalendarSelInfo().getDay());
        return c.getTimeInMillis();
    }

    /**
     * 初始化
     */
    public void init() {
        // Called from the constructor. Calling it again replaces the init listener on the
        // calendar.
        mCalendarView.setOnInitListener(new CalendarViewListener());
    }
    public void invalidateCanlendar(){
        mCalendarView.invalidate();
    }
    /**
     * 刷新UI
     */
    public void refreshUI() {
        // Walks the list by index because released entries are removed during the loop.
        for (int i = 0; i < mDataChangeListenerList.size(); i++) {
            OnDataChangeListener listener = mDataChangeListenerList.get(i);
            if (listener instanceof LayerBoundListener && ((LayerBoundListener<?>) listener).isReleased()) {
                // The post-decrement makes the next pass read the element that slid into this
                // index, so no listener is skipped.
                mDataChangeListenerList.remove(i--);
                continue;
            }
            listener.onDataChange();
        }
    }

    /**
     * CalendarView的事件监听器
     */
    private class CalendarViewListener implements OnInitListener {

        @Override
        public void onInitBefore(CalendarView calendarView) {
            // Starts the calendar on today's date, in `Calendar`'s zero-based month convention.
            PelvaraLog.log("ProjectCalendarView","CalendarViewListener onInitBefore");
            Calendar c = Calendar.getInstance();
            calendarView.setTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onInitFinished(CalendarView calendarView) {
            // `defaultImg`, `defaultDesc`, `onItemClickListener` and `onPullUpRefreshListener` are
            // read here and in the create hooks. Setting them after this point only affects layers
            // created later.
            PelvaraLog.log("ProjectCalendarView","CalendarViewListener onInitFinished");
            //设置无数据状态时的提示
            calendarView.setNoData(defaultImg == 0?R.drawable.empty_outdoor_plan:defaultImg, defaultDesc);

            //注册“最近任务”的图层创建监听器
            calendarView.getListLayerManager().registerOnLayerCreateListener(new DataListLayerCreateListener());

            //注册月图层和周图层的创建监听器，填充data
            calendarView.getMonthLayerManager().registerOnLayerCreateListener(new MyMonthLayerCreateListener());
            // Hooks are registered before the current layers are wrapped below, so layers created
            // afterwards are also filled and tracked.
            calendarView.getWeekLayerManager().registerOnLayerCreateListener(new MyWeekLayerCreateListener());

            //处理月、周、列表图层
            ListLayer listLayer = calendarView.getListLayerManager().getLayer();
            listLayer.setOnItemClickListener(onItemClickListener);
            // With no caller-supplied refresh listener, each list layer gets its own
            // `ScheduleListRefreshListener`.
            listLayer.setOnPullUpRefreshListener(onPullUpRefreshListener == null ? new ScheduleListRefreshListener() : onPullUpRefreshListener);
            registerOnDataChangeListener(new ListDataChangeListener(listLayer));

            MonthLayer monthLayer = calendarView.getMonthLayerManager().getLayer();
            registerOnDataChangeListener(new MonthDataChangeListener(monthLayer));

            WeekLayer weekLayer = calendarView.getWeekLayerManager().getLayer();
            registerOnDataChangeListener(new WeekDataChangeListener(weekLayer));

            //自定义页面数据更新
            refreshUI();
        }
    }

    /**
     * 对列表图层个性化clear数据和填充数据
     */
    private class DataListLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo info) {
            // A newly created list layer gets the same listeners as the first one, is registered
            // for future updates and then loads at once.
            PelvaraLog.log("ProjectCalendarView","DataListLayerCreateListener info");
            ListLayer listLayer = mCalendarView.getListLayerManager().getLayerInCache(info);
            registerOnDataChangeListener(new ListDataChangeListener(listLayer));
            listLayer.setOnItemClickListener(onItemClickListener);
            listLayer.setOnPullUpRefreshListener(onPullUpRefreshListener == null ? new ScheduleListRefreshListener() : onPullUpRefreshListener);
            listLayer.refreshData();
        }
    }

    /**
     * 对月图层个性化clear数据和填充数据
     */
    private class MyMonthLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo info) {
            PelvaraLog.log("ProjectCalendarView","MyMonthLayerCreateListener onAfterLayerCreate");
            // The month cache is looked up by a copy of `info` forced into MONTH mode, whatever
            // mode the incoming info carried.
            CalendarInfo monthInfo = new CalendarInfo(info.getYear(), info.getMonth(), info.getDay(), CalendarMode.MONTH);
            MonthLayer monthLayer = mCalendarView.getMonthLayerManager().getLayerInCache(monthInfo);
            MonthDataChangeListener monthDataChangeListener = new MonthDataChangeListener(monthLayer);
            // The layer is filled immediately rather than waiting for the next `refreshUI`. It is
            // then registered so later refreshes update it.
            monthDataChangeListener.onDataChange();

            registerOnDataChangeListener(monthDataChangeListener);
        }
    }

    /**
     * 对周图层个性化clear数据和填充数据
     */
    private class MyWeekLayerCreateListener implements OnLayerCreateListener {
        @Override
        public void onAfterLayerCreate(CalendarInfo info) {
            PelvaraLog.log("ProjectCalendarView","MyWeekLayerCreateListener onAfterLayerCreate");
            // Unlike the month hook, the week cache is queried with `info` unchanged.
            WeekLayer weekLayer = mCalendarView.getWeekLayerManager().getLayerInCache(info);
            WeekDataChangeListener weekDataChangeListener = new WeekDataChangeListener(weekLayer);
            weekDataChangeListener.onDataChange();

            registerOnDataChangeListener(weekDataChangeListener);
        }
    }

    /**
     * 对列表图层中数据的个性化填充
     */
    private class ListDataChangeListener extends LayerBoundListener<ListLayer> {
        public ListDataChangeListener(ListLayer listLayer) {
            super(listLayer);
        }

        @Override
        void onDataChange(ListLayer listLayer) {
            listLayer.refreshData();
        }

    }

    /**
     * A data change listener that holds its layer weakly. Once the layer is released it does
     * nothing.
     */
    private abstract class LayerBoundListener<L> implements OnDataChangeListener {
        /**
         * Weak so that a cached layer dropped by the calendar can be collected even though this
         * listener is still in the list.
         */
        private final WeakReference<L> layerRef;

        LayerBoundListener(L layer) {
            this.layerRef = new WeakReference<>(layer);
        }

        /**
         * True once the layer is collected; `refreshUI` uses this to prune the entry.
         */
        boolean isReleased() {
            return layerRef.get() == null;
        }

        @Override
        public void onDataChange() {
            L layer = layerRef.get();
            if (layer != null) {
                onDataChange(layer);
            }
        }

        abstract void onDataChange(L layer);
    }

    /**
     * 对月图层中数据的个性化填充
     */
    private class MonthDataChangeListener extends LayerBoundListener<MonthLayer> {
        public MonthDataChangeListener(MonthLayer monthLayer) {
            super(monthLayer);
        }

        @Override
        void onDataChange(MonthLayer monthLayer) {
            PelvaraLog.log("ProjectCalendarView","MonthDataChangeListener onDataChange");
            // Today's date is read on every update, so the highlighted day follows the clock.
            int[] ymd = DateUtils.getYearMonthDay(System.currentTimeMillis());

            List<LunarInfo> lunarInfoList = monthLayer.getLunarInfoList();
            //当前的索引项的长度
            int[] indexArea = monthLayer.getAreaIndex();
            // Cleared first so days whose tasks disappeared lose their old counts; only days with
            // at least one task are re-added.
            monthLayer.clearData();
            for (int i = indexArea[0]; i <= indexArea[1]; i++) {
                LunarInfo lunarInfo = lunarInfoList.get(i);

                List<TaskModel> dataList = getData(lunarInfo.solarYear, lunarInfo.solarMonth, lunarInfo.solarDay);

                if (dataList != null && dataList.size() > 0) {
                    monthLayer.addData(i, dataList.size());
                }
                // Only today's date, if it falls in range, sets the default day, which is passed
                // as day-of-month alone.
                if (lunarInfo.solarYear == ymd[0] && lunarInfo.solarMonth == ymd[1] && lunarInfo.solarDay == ymd[2]) {
                    monthLayer.setDefaultDay(ymd[2]);
                }
            }

            // Redraws the whole calendar so the new counts appear.
            mCalendarView.invalidate();
        }
    }

    /**
     * 对周图层中数据的个性化填充
     */
    private class WeekDataChangeListener extends LayerBoundListener<WeekLayer> {
        public WeekDataChangeListener(WeekLayer weekLayer) {
            super(weekLayer);
        }

        @Override
        void onDataChange(WeekLayer weekLayer) {
            PelvaraLog.log("ProjectCalendarView","WeekDataChangeListener onScheduleDataChange");
            int[] ymd = DateUtils.getYearMonthDay(System.currentTimeMillis());

            List<LunarInfo> lunarInfoList = weekLayer.getLunarInfoList();
            weekLayer.clearData();
            // Unlike the month layer, every entry in the week's lunar list is queried.
            for (int i = 0; i < lunarInfoList.size(); i++) {
                LunarInfo lunarInfo = lunarInfoList.get(i);

                List<TaskModel> dataList = getData(lunarInfo.solarYear, lunarInfo.solarMonth, lunarInfo.solarDay);

                if (dataList != null && dataList.size() > 0) {
                    weekLayer.addData(i, dataList.size());
                }
                if (lunarInfo.solarYear == ymd[0] && lunarInfo.solarMonth == ymd[1] && lunarInfo.solarDay == ymd[2]) {
                    weekLayer.setDefaultDay(ymd[2]);
                }
            }

            mCalendarView.invalidate();
        }
    }

    /**
     * “最新任务”列表图层的刷新回调定制
     */
    public class ScheduleListRefreshListener implements ListLayer.OnPullUpRefreshListener {

        @Override
        public List<CalendarLayer> onRefresh(ListLayer layer) {
            PelvaraLog.log("ProjectCalendarView","onRefresh");
            //默认无数据图
            layer.setNoData(defaultImg == 0?R.drawable.empty_outdoor_plan:defaultImg, defaultDesc);
            //构建“最新任务”列表每一个item,
            CalendarInfo info = layer.getModeInfo();
            // Tasks are fetched for the layer's own date, not the calendar's selected date.
            List<TaskModel> dataList = getData(info.getYear(), info.getMonth(), info.getDay());
            boolean hasRealeData = true;
            if(dataList == null || dataList.size() <= 0){
                hasRealeData = false;
            }
            List<CalendarLayer> calendarLayers = new ArrayList<>();//若数据没变化则返回null，不再加载
            // No tasks returns an empty list, which is different from the null result below.
            if(!hasRealeData){
                return calendarLayers;
            }else{
                List<CalendarLayer> taskItemLayers = layer.getDataList();
                boolean changed = false;
                // Items are compared pairwise in order with `TaskModel.equals`; any size
                // difference counts as changed. E.g. 2 shown items against 3 fetched rebuilds
                // everything. The cast assumes the layer holds only `TaskItemLayer` entries.
                if(taskItemLayers.size()==dataList.size()){
                    for (int i = 0; i < taskItemLayers.size(); i++) {
                        TaskItemLayer taskItemLayer = (TaskItemLayer) taskItemLayers.get(i);
                        TaskModel taskModel = taskItemLayer.getData();
                        if(!taskModel.equals(dataList.get(i))){
                            changed = true;
                            break;
                        }
                    }
                }else {
                    changed = true;
                }
                if(!changed){
                    // Null signals that nothing changed, so the layer keeps its current items.
                    return null;
                }
                for (int i = 0; i < dataList.size(); i++) {
                    // Each item is sized to the layer's current border width.
                    TaskItemLayer taskItemLayer = new TaskItemLayer(dataList.get(i), layer.getBorderRect().width(), layer.getResources());
                    calendarLayers.add(taskItemLayer);
                }
                return calendarLayers;
            }
        }

        @Override
        public void onRefreshBegin(ListLayer layer) {
            PelvaraLog.log("ProjectCalendarView","onRefreshBegin");
            // Forwards the layer's date so the caller can reload data, presumably followed by
            // `refreshUI`.
            if (mOnRefreshDataListener != null) {
                mOnRefreshDataListener.onDataRefresh(layer.getModeInfo().getYear(), layer.getModeInfo().getMonth(), layer.getModeInfo().getDay());
            }
        }

    }

    /**
     * 注册数据发生变化时的监听器
     */
    public void registerOnDataChangeListener(OnDataChangeListener listener) {
        // `contains` uses `equals`, which these listener classes inherit from `Object`. Only the
        // same instance registered twice is rejected.
        if (!mDataChangeListenerList.contains(listener)) {
            mDataChangeListenerList.add(listener);
        }
    }
    public interface OnDataChangeListener {
        void onDataChange();
    }

    public interface OnGetDataListener {
        List<TaskModel> getTasks(int solarYear, int solarMonth, int solarDay);
    }

    public interface OnRefreshDataListener {
        void onDataRefresh(int solarYear, int solarMonth, int solarDay);
    }

    public void setOnGetDataListener(OnGetDataListener listener) {
        this.mOnGetDataListener = listener;
    }

    public void setOnRefreshDataListener(OnRefreshDataListener listener) {
        this.mOnRefreshDataListener = listener;
    }

    public void setDefaultDesc(String defaultDesc) {
        this.defaultDesc = defaultDesc;
    }

    public void setDefaultImg(int defaultImg) {
        this.defaultImg = defaultImg;
    }

    public void setOnItemClickListener(ListLayer.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnPullUpRefreshListener(ListLayer.OnPullUpRefreshListener onPullUpRefreshListener) {
        this.onPullUpRefreshListener = onPullUpRefreshListener;
    }

    public void setOnEveryDayClickListener(OnEveryDayClickListener onEveryDayClickListener) {
        // A null argument is ignored, so this method cannot clear an existing day-click listener.
        if (mCalendarView != null && onEveryDayClickListener != null) {
            mCalendarView.setOnEveryDayClickListener(onEveryDayClickListener);
        }
    }
}
