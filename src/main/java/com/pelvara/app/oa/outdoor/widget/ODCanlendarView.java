/*
 * Shows outdoor plans in a CalendarView wrapped by this frame, with list, month and week layers
 * fed from the ODPlanDataUtil singleton and filtered by mSelectIds. Once CalendarView finishes
 * initialising, PlanCalendarViewListener binds each initial layer to a data-change listener, and
 * layer-create listeners do the same for layers created later. Each such listener is registered on
 * the singleton and kept in mDataChangeListeners, which attach and detach re-add and remove.
 * setSelectIds replaces the filter and calls syncMonthPlans for the selected day, showing a dialog
 * on a BaseActivity until the sync's onFinish.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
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
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ODCanlendarView extends FrameLayout {
    /**
     * Filter passed to every plan lookup, fetch and CommonListItemLayer. setSelectIds clears and
     * refills this same list instead of replacing it, so the listeners read the current filter on
     * their next refresh.
     */
    private List<Long> mSelectIds = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Every listener this view registers with the ODPlanDataUtil singleton, removed while the view
     * is detached so the singleton does not keep the view, its layers and its activity.
     */
    private List<ODPlanDataUtil.OnScheduleDataChangeListener> mDataChangeListeners = new ArrayList<>();
    private CalendarView mCalendarView;
    private Context mContext;
    public static final String TAG = "ODCanlendarView";

    public ODCanlendarView(Context context) {
        this(context, null);
    }

    public ODCanlendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ODCanlendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mCalendarView = new CalendarView(context);
        addView(mCalendarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        mCalendarView.setOnInitListener(new PlanCalendarViewListener());
    }

    /**
     * Calendar.getInstance starts from now, and set(year, month, day) leaves the time-of-day
     * fields alone. The result is therefore the selected date at the current clock time: a call at
     * 14:30 returns the selected day at 14:30, not its midnight.
     */
    public long getSelectTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mCalendarView.getCalendarSelInfo().getYear(),
                mCalendarView.getCalendarSelInfo().getMonth(),
                mCalendarView.getCalendarSelInfo().getDay());
        return calendar.getTimeInMillis();
    }

    /**
     * Only redraws; no plan data is fetched or recomputed.
     */
    public void invalidateCanlendar() {
        mCalendarView.invalidate();
    }

    public void refreshUI() {
        ODPlanDataUtil.getInstance().notifyDataRefreshed();
    }

    private void addDataChangeListener(ODPlanDataUtil.OnScheduleDataChangeListener listener) {
        // Recorded first so that detach can unregister it; the list is never pruned, so a listener
        // for every layer created stays with the view.
        mDataChangeListeners.add(listener);
        ODPlanDataUtil.getInstance().addScheduleDataChangeListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (ODPlanDataUtil.OnScheduleDataChangeListener listener : mDataChangeListeners) {
            ODPlanDataUtil.getInstance().addScheduleDataChangeListener(listener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (ODPlanDataUtil.OnScheduleDataChangeListener listener : mDataChangeListeners) {
            ODPlanDataUtil.getInstance().removeScheduleDataChangeListener(listener);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public class ScheduleListRefreshListener implements ListLayer.OnPullUpRefreshListener {

        /**
         * Loads the plans for the list layer's day. The range runs from that day's start to the
         * next day's start, and fetchPlans receives the layer along with the current filter.
         */
        @Override
        public void onRefreshBegin(ListLayer listLayer) {
            PelvaraLog.debug(TAG, "onRefreshBegin");
            Calendar calendarTemp = Calendar.getInstance();
            // clear() zeroes every field, so after setting year, month and day the calendar holds
            // that date at midnight rather than at the current time.
            calendarTemp.clear();
            calendarTemp.set(Calendar.YEAR, listLayer.getModeInfo().getYear());
            calendarTemp.set(Calendar.MONTH, listLayer.getModeInfo().getMonth());
            calendarTemp.set(Calendar.DAY_OF_MONTH, listLayer.getModeInfo().getDay());
            final long thisStartTime = ODDateUtils.getDayStartMillis(calendarTemp.getTimeInMillis());
            calendarTemp.set(Calendar.HOUR_OF_DAY, 24);
            final long thisEndTime = ODDateUtils.getNextDayStart(thisStartTime);
            ODPlanDataUtil.getInstance().fetchPlans(listLayer, thisStartTime, thisEndTime, mSelectIds);
        }

        /**
         * Rebuilds the item layers for the list layer's day and signals the result three ways: an
         * empty list when there are no plans, null when the current items already show equal
         * models in the same order, otherwise a fresh CommonListItemLayer per plan. Example:
         * current items [A, B] and plans [A, C] have equal sizes but differ at index 1, so the
         * list is rebuilt; plans [A, B, C] differ in size and are rebuilt without comparing.
         */
        @Override
        public List<CalendarLayer> onRefresh(ListLayer listLayer) {
            PelvaraLog.debug(TAG, "onRefresh");
            listLayer.setNoData(R.drawable.empty_outdoor_plan, "今天还没有外勤计划~");
            final CalendarInfo calendarInfo = listLayer.getModeInfo();
            final List<ODPlanModel> planModels = ODPlanDataUtil.getInstance().getPlansForDate(calendarInfo.getYear(),
                    calendarInfo.getMonth(),
                    calendarInfo.getDay(),
                    mSelectIds);
            boolean isEmpty = (planModels == null || planModels.size() <= 0);
            List<CalendarLayer> calendarLayers = new ArrayList<>();
            if (isEmpty) {
                return calendarLayers;
            }

            //计算出对比list
            final List<CalendarLayer> compareList = listLayer.getDataList();
            boolean needUpdate = compareList.size() != planModels.size();
            if (!needUpdate) {
                //列表内容可能不一样，循环判断
                boolean result = true;
                for (int i = 0; i < compareList.size(); i++) {
                    // The cast relies on the list layer holding only CommonListItemLayer items,
                    // the kind this method builds. The loop stops at the first unequal pair.
                    result = ((CommonListItemLayer) compareList.get(i)).getModel().equals(planModels.get(i));
                    if (!result) {
                        //任意一个不相等就需要更新
                        break;
                    }
                }
                needUpdate = !result;
            }
            if (!needUpdate) {
                //两个列表一样的情况
                return null;
            }

            for (int i = 0; i < planModels.size(); i++) {
                final ODPlanModel planModel = planModels.get(i);
                // Each item is built with the list layer's border width, its resources and the
                // shared mSelectIds list.
                calendarLayers.add(new CommonListItemLayer(planModel,
                        mSelectIds,
                        listLayer.getBorderRect().width(),
                        listLayer.getResources()));
            }

            return calendarLayers;
        }
    }

    private class WeekScheduleDataChangeListener implements ODPlanDataUtil.OnScheduleDataChangeListener {
        private WeekLayer weekLayer;

        public WeekScheduleDataChangeListener(WeekLayer weekLayer) {
            this.weekLayer = weekLayer;
        }

        /**
         * Recounts plans for every day shown in the week layer. Marks are cleared first so days
         * that lost their plans lose their mark; then each day with plans gets addData(index,
         * count). The day matching today's date is passed to setDefaultDay by its day of month
         * alone.
         */
        @Override
        public void onScheduleDataChanged() {
            PelvaraLog.info(TAG, "WeekScheduleDataChangeListener onScheduleDataChange");
            int[] curDate = DateUtils.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> lunarList = weekLayer.getLunarInfoList();
            weekLayer.clearData();
            for (int i = 0; i < lunarList.size(); i++) {
                LunarInfo lunarInfo = lunarList.get(i);
                List<ODPlanModel> morningPlans = ODPlanDataUtil.getInstance().getPlansForDate(lunarInfo.solarYear,
                        lunarInfo.solarMonth,
                        lunarInfo.solarDay,
                        mSelectIds);
                if (morningPlans != null && morningPlans.size() > 0) {
                    //有日程
                    weekLayer.addData(i, morningPlans.size());
                }
                if (lunarInfo.solarYear == curDate[0]
                        && lunarInfo.solarMonth == curDate[1]
                        && lunarInfo.solarDay == curDate[2]) {
                    //是今天
                    weekLayer.setDefaultDay(curDate[2]);
                }
            }
            mCalendarView.invalidate();
        }
    }

    private class MonthScheduleDataChangeListener implements ODPlanDataUtil.OnScheduleDataChangeListener {

        private MonthLayer monthLayer;

        public MonthScheduleDataChangeListener(MonthLayer monthLayer) {
            this.monthLayer = monthLayer;
        }

        /**
         * Same recount as the week listener, but only over the month layer's index range.
         */
        @Override
        public void onScheduleDataChanged() {
            PelvaraLog.info(TAG, "MonthScheduleDataChangeListener onScheduleDataChange");
            int[] curDate = DateUtils.getYearMonthDay(System.currentTimeMillis());
            List<LunarInfo> lunarList = monthLayer.getLunarInfoList();
            // getAreaIndex gives the first and last positions in lunarList, both included: a range
            // of [3, 33] visits 31 days.
            int[] lastIndex = monthLayer.getAreaIndex();
            monthLayer.clearData();
            for (int i = lastIndex[0]; i <= lastIndex[1]; i++) {
                LunarInfo lunarInfo = lunarList.get(i);
                List<ODPlanModel> morningPlans = ODPlanDataUtil.getInstance().getPlansForDate(lunarInfo.solarYear,
                        lunarInfo.solarMonth,
                        lunarInfo.solarDay,
                        mSelectIds);
                if (morningPlans != null && morningPlans.size() > 0) {
                    //有日程
                    monthLayer.addData(i, morningPlans.size());
                }
                if (lunarInfo.solarYear == curDate[0]
                        && lunarInfo.solarMonth == curDate[1]
                        && lunarInfo.solarDay == curDate[2]) {
                    //是今天
                    monthLayer.setDefaultDay(curDate[2]);
                }
            }
            mCalendarView.invalidate();
        }
    }

    private class ListScheduleDataChangeListener implements ODPlanDataUtil.OnScheduleDataChangeListener {

        private ListLayer listLayer;

        public ListScheduleDataChangeListener(ListLayer listLayer) {
            this.listLayer = listLayer;
        }

        /**
         * Unlike the month and week listeners, this one computes nothing itself and leaves the
         * work to the list layer's refreshData.
         */
        @Override
        public void onScheduleDataChanged() {
            listLayer.refreshData();
        }
    }

    private class MyWeekLayerCreateListener implements OnLayerCreateListener {

        /**
         * Runs for week layers created after initialisation. The new layer is taken from the cache
         * by the given CalendarInfo, filled at once from the current data, then registered for
         * later changes.
         */
        @Override
        public void onAfterLayerCreate(CalendarInfo calendarInfo) {
            PelvaraLog.info(TAG, "MyWeekLayerCreateListener onAfterLayerCreate");
            WeekLayer weekLayer = (WeekLayer) mCalendarView.getWeekLayerManager().getLayerInCache(calendarInfo);
            WeekScheduleDataChangeListener dataChangeListener = new WeekScheduleDataChangeListener(weekLayer);
            dataChangeListener.onScheduleDataChanged();
            addDataChangeListener(dataChangeListener);
        }
    }

    private class MyMonthLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo calendarInfo) {
            PelvaraLog.info(TAG, "MyMonthLayerCreateListener onAfterLayerCreate");
            // The month cache is looked up with a CalendarInfo rebuilt in MONTH mode from the
            // given date, whereas the week and list listeners use the given CalendarInfo
            // unchanged.
            CalendarInfo monthInfo = new CalendarInfo(calendarInfo.getYear(),
                    calendarInfo.getMonth(),
                    calendarInfo.getDay(),
                    CalendarMode.MONTH);
            MonthLayer monthLayer = (MonthLayer) mCalendarView.getMonthLayerManager().getLayerInCache(monthInfo);
            MonthScheduleDataChangeListener dataChangeListener = new MonthScheduleDataChangeListener(monthLayer);
            dataChangeListener.onScheduleDataChanged();
            addDataChangeListener(dataChangeListener);
        }
    }

    private class DataListLayerCreateListener implements OnLayerCreateListener {

        @Override
        public void onAfterLayerCreate(CalendarInfo calendarInfo) {
            PelvaraLog.info(TAG, "DataListLayerCreateListener info");
            // A newly created list layer gets the same listeners as the initial one in
            // onInitFinished, then refreshes at once.
            ListLayer listLayer = (ListLayer) mCalendarView.getListLayerManager().getLayerInCache(calendarInfo);
            addDataChangeListener(new ListScheduleDataChangeListener(listLayer));
            listLayer.setOnPullUpRefreshListener(new ScheduleListRefreshListener());
            listLayer.setOnItemClickListener(new MyOnItemClickListener());
            listLayer.refreshData();
        }
    }

    /**
     * Ignores clicks that come within 600 ms of the last accepted one. Each list layer gets its
     * own instance, so the window is kept per layer.
     */
    private class MyOnItemClickListener implements ListLayer.OnItemClickListener {
        private long lastClickTime;

        @Override
        public void onItemClick(ListLayer listLayer, int position, CalendarLayer calendarLayer) {
            long nowClickTime = System.currentTimeMillis();
            // lastClickTime starts at 0, so the first click always passes, and Math.abs also lets
            // a click through after the clock moves backwards by more than 600 ms. The time is
            // recorded even when no outer listener is set, and an item without a model is dropped
            // silently.
            if (Math.abs(nowClickTime - lastClickTime) > 600) {
                lastClickTime = nowClickTime;
                if (mOnItemClickListener != null) {
                    final ODPlanModel planModel = ((CommonListItemLayer) calendarLayer).getModel();
                    if (planModel == null) {
                        return;
                    }
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onPlanClick(planModel);
                    }
                }
            }
        }
    }

    private class PlanCalendarViewListener implements OnInitListener {

        /**
         * Sets the calendar to today before it builds its layers.
         */
        @Override
        public void onInitBefore(CalendarView calendarView) {
            PelvaraLog.info(TAG, "PlanCalendarViewListener onInitBefore");
            Calendar calendar = Calendar.getInstance();
            calendarView.setTime(calendar.get(Calendar.YEAR)
                    , calendar.get(Calendar.MONTH)
                    , calendar.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Registers the layer-create listeners first, then binds the three initial layers. The
         * month and week listeners are run once straight away so their marks reflect the data
         * already held; the list listener is not run directly here. notifyDataRefreshed is called
         * last, after every listener is registered.
         */
        @Override
        public void onInitFinished(CalendarView calendarView) {
            PelvaraLog.info(TAG, "PlanCalendarViewListener onInitFinished");
            //设置空状态视图
            calendarView.setNoData(R.drawable.empty_outdoor_plan, "今天还没有外勤计划~");

            //监听创建时
            calendarView.getListLayerManager().registerOnLayerCreateListener(new DataListLayerCreateListener());
            calendarView.getMonthLayerManager().registerOnLayerCreateListener(new MyMonthLayerCreateListener());
            calendarView.getWeekLayerManager().registerOnLayerCreateListener(new MyWeekLayerCreateListener());

            //列表模式数据和事件
            ListLayer listLayer = calendarView.getListLayerManager().getLayer();
            //列表点击监听
            listLayer.setOnItemClickListener(new MyOnItemClickListener());

            //下拉/上拉刷新
            listLayer.setOnPullUpRefreshListener(new ScheduleListRefreshListener());
            //注册数据
            ListScheduleDataChangeListener dataChangeListener = new ListScheduleDataChangeListener(listLayer);
            addDataChangeListener(dataChangeListener);

            //月模式数据和事件
            MonthLayer monthLayer = calendarView.getMonthLayerManager().getLayer();
            MonthScheduleDataChangeListener monthScheduleDataChangeListener = new MonthScheduleDataChangeListener(monthLayer);
            monthScheduleDataChangeListener.onScheduleDataChanged();
            addDataChangeListener(monthScheduleDataChangeListener);

            //周模式数据和事件
            WeekLayer weekLayer = calendarView.getWeekLayerManager().getLayer();
            WeekScheduleDataChangeListener weekScheduleDataChangeListener = new WeekScheduleDataChangeListener(weekLayer);
            weekScheduleDataChangeListener.onScheduleDataChanged();
            addDataChangeListener(weekScheduleDataChangeListener);

            //主动通知数据刷新
            ODPlanDataUtil.getInstance().notifyDataRefreshed();
        }
    }

    /**
     * A null argument leaves an empty filter, but syncMonthPlans still receives the argument as
     * given, null included. The view is redrawn before the sync starts, and the sync callbacks
     * other than onFinish do nothing here.
     */
    public void setSelectIds(List<Long> selectIds) {
        mSelectIds.clear();
        if (selectIds != null) {
            mSelectIds.addAll(selectIds);
        }
        // The dialog shown here is dismissed only in onFinish.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).showDialog();
        }
        invalidateCanlendar();
        ODPlanDataUtil.getInstance().syncMonthPlans(selectIds, getSelectTime(), new ODPlanDataUtil.NetCallback() {
            @Override
            public void onSuccess(ODPlanModel odPlanModel) {

            }

            @Override
            public void onError(String code, String msg) {
            }

            @Override
            public void onFinish() {
                if (mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).dismissDialog();
                }
            }
        });
    }

    /**
     * onPlanClick receives a non-null model, at most once per 600 ms per list layer.
     */
    public interface OnItemClickListener {
        void onPlanClick(ODPlanModel itemModel);
    }
}
