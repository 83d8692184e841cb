/*
 * Lays out a Gantt chart as a table with one row and one column. The header cell at (-1, 0) is a
 * GanttCalendarView, and the body cell at (0, 0) is a GanttGridView with one GanttBarView per task
 * stacked over it. adjustRange pads and snaps the start and end times according to the day, week
 * or month type. The resulting dayCount times dayWidth gives the body's pixel width, which the
 * calendar, grid and bars all receive. setType sets dayWidth but does not re-pad the range, so
 * callers set the type first and then call setRange. Until setType runs, dayWidth is 0 and
 * getWidth returns 0. Tapping a bar opens a bubble popup with the task's dates that leads to the
 * task detail.
 */
package com.pelvara.app.oa.projects.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.view.BubblePopupWindow;
import com.pelvara.app.oa.projects.view.BubbleRelativeLayout;
import com.pelvara.app.oa.projects.view.GanttBarView;
import com.pelvara.app.oa.projects.view.GanttCalendarView;
import com.pelvara.app.oa.projects.view.GanttGridView;
import com.pelvara.design.widget.table.BaseTableAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class GanttTableAdapter extends BaseTableAdapter {
    private static final String TAG = "GanttTableAdapter";
    /**
     * Pixel width of one unit column: a day in day mode, a week in week mode and a month in month
     * mode. setType derives dayWidth from it.
     */
    public static final int COLUMN_WIDTH = Utils.dp2px(60);
    // 条形图片边距
    private static final int BAR_MARGIN = Utils.dp2px(20);
    private Context context;
    /**
     * Whole days between the padded startTime and endTime, recomputed by every adjustRange.
     */
    private int dayCount;
    /**
     * Pixels per day; 0 until setType is called.
     */
    private int dayWidth;
    /**
     * Height of each bar row, 40dp.
     */
    private int rowHeight;
    private long startTime;
    private long endTime;
    private List<TaskDetail> tasks;
    private int screenWidth;
    // 0: day, 1: week, 2: month
    private int type = 0;


    @Retention(RetentionPolicy.SOURCE)
    public @interface CalendarType {

    }

    /**
     * The constructor pads the range for day mode because type starts at 0. tasks is used as given
     * and must not be null when the body cell is built.
     */
    public GanttTableAdapter(Context context, long start, long end, List<TaskDetail> tasks) {
        super();
        this.context = context;
        this.startTime = start;
        this.endTime = end;
        this.tasks = tasks;

        this.rowHeight = Utils.dp2px(40);
        screenWidth = Utils.getScreenWidth();

        adjustRange();
    }

    /**
     * Widens [startTime, endTime] so the chart has margin on both sides and, in week and month
     * modes, at least fills the screen width. Only types 0, 1 and 2 are padded; any other value
     * leaves the times as passed and only recomputes dayCount.
     */
    private void adjustRange() {
        if (type == 0) {
            // Pads 17 days on either side, then snaps each end to the start of its day.
            startTime = TimeUtils.getStartOfDay(startTime - 17 * 86400000L);
            endTime = TimeUtils.getStartOfDay(endTime + 17 * 86400000L);
        } else if (type == 1) {
            // Pads two weeks on either side and snaps each end to the start of its week.
            startTime = TimeUtils.getStartOfWeek(startTime -  2 * 7 * 86400000L);
            endTime = TimeUtils.getStartOfWeek(endTime + 2 * 7 * 86400000L);
            int weeks = (int)((endTime - startTime) / (7 * 86400000L));
            // 根据屏幕宽度增加周数
            int w = screenWidth - weeks * COLUMN_WIDTH;
            // If the weeks do not fill the screen, (missing columns + 2) / 2 weeks are added on
            // each side. Example with COLUMN_WIDTH 180px and a 1080px screen: 4 weeks leave w =
            // 360, so offset = (2 + 2) / 2 = 2 and two weeks go on each side, for 8 weeks in
            // total. With 6 weeks w is 0 and nothing is added.
            if (w > 0) {
                int offset = w / COLUMN_WIDTH;
                offset += 2;
                offset /= 2;
                long offsetTime = offset * 7 * 86400000L;
                startTime -= offsetTime;
                endTime += offsetTime;
            }
        } else if (type == 2) {
            // Month mode pads by 31 days on each side and snaps to month starts.
            startTime = TimeUtils.getStartOfMonth(startTime - 31 * 86400000L);
            endTime = TimeUtils.getStartOfMonth(endTime + 31 * 86400000L);
            // Months are counted as 30-day blocks, and only for this screen-width check.
            int months = (int)((endTime - startTime) / (30 * 86400000L));
            int w = screenWidth - months * COLUMN_WIDTH;
            if (w > 0) {
                int offset = w / COLUMN_WIDTH;
                offset += 2;
                offset /= 2;
                // The extra padding uses 31-day steps and is not snapped again, so the padded ends
                // may fall mid-month.
                long offsetTime = 31 * 86400000L;
                startTime -= offset * offsetTime;
                endTime += offset * offsetTime;
            }
        }

        // Integer division by a day's length drops any partial day.
        dayCount = (int) ((endTime - startTime) / 1000 / 60 / 60 / 24);
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Replaces the range and re-pads it for the current type, so call it after setType when
     * switching modes.
     */
    public void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        adjustRange();
    }

    /**
     * Derives pixels per day with integer division. With COLUMN_WIDTH 180px, week mode gives 25px
     * per day (175px per week) and month mode gives 6px per day. Any other type value leaves
     * dayWidth unchanged.
     */
    public void setType(@GanttTableAdapter.CalendarType int type) {
        this.type = type;
        if (type == 0) {
            dayWidth = COLUMN_WIDTH;
        } else if (type == 1) {
            dayWidth = COLUMN_WIDTH / 7;
        } else if (type == 2) {
            dayWidth = COLUMN_WIDTH / 30;
        }
    }

    @Override
    public int getRowCount() {
        // One logical row and one logical column; the whole chart lives in one body cell plus the
        // header.
        return 1;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Only (-1, 0) and (0, 0) map to real view types. Any other cell gets -1, and getView then
        // returns an empty View.
        int type = -1;
        if (row == -1 && column == 0) {
            type = 0;
        } else if (row == 0 && column == 0) {
            type = 1;
        }
        Log.i(TAG, "row: " + row + "  column: " + column + " getItemViewType: " + type);
        return type;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        Log.i(TAG, "getView: " + row + " " + column);
        int viewType = getItemViewType(row, column);
        switch (viewType) {
            case 0:
                return createCalendarView(convertView);
            case 1:
                return createGridView(convertView);
            default:
                return new View(context);
        }
    }

    private View createCalendarView(View convertView) {
        // The header is inflated once, but the range, axis and type are pushed on every call so
        // that a reused view shows current values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_gantt_calendar, null);
        }
        GanttCalendarView calendarView = convertView.findViewById(R.id.layout_calendar);
        calendarView.setRange(startTime, endTime);
        calendarView.setXAxis(dayCount, dayWidth);
        calendarView.setType(type);
        return convertView;
    }

    private View createGridView(View convertView) {
        ViewHolder vh;
        // A reused view is used only if it carries the ViewHolder tag; otherwise the grid layout
        // is inflated afresh.
        if (convertView != null && convertView.getTag() != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_gantt_grid, null);
            GanttGridView gridView = convertView.findViewById(R.id.layout_grid);
            LinearLayout barParent = convertView.findViewById(R.id.layout_bar_parent);
            vh = new ViewHolder();
            vh.addView(gridView);
            vh.addView(barParent);
            convertView.setTag(vh);
        }

        GanttGridView gridView = (GanttGridView) vh.findView(R.id.layout_grid);
        gridView.setRange(startTime, endTime);
        gridView.setDays(dayCount);
        gridView.setDayWidth(dayWidth);
        gridView.setType(type);

        // 条形图
        LinearLayout barParent = (LinearLayout) vh.findView(R.id.layout_bar_parent);
        // Bars are rebuilt from tasks on every call, so the earlier bars are removed first.
        barParent.removeAllViews();
        // One LayoutParams instance is shared by all bars: full width, rowHeight tall, with
        // BAR_MARGIN above.
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        barParams.topMargin = BAR_MARGIN;
        for (int i = 0; i < tasks.size(); i++) {
            final TaskDetail task = tasks.get(i);
            final GanttBarView barView = new GanttBarView(context);
            barView.setMinimumHeight(rowHeight);
            barView.setRange(startTime, endTime);
            barView.setDimen(dayWidth, rowHeight);
            barView.setTask(task);
            barView.setOnClickBarListener(new GanttBarView.OnClickBarListener() {
                @Override
                public void onBarClick(TaskDetail task, float x, float y) {
                    // Anchors the popup on the tapped bar at the tap's x and y within it.
                    showTaskPopup(barView, task, x, y);
                }
            });
            barParent.addView(barView, barParams);
        }
        // Fades the bar column in over 700 ms each time the body cell is bound.
        ObjectAnimator.ofFloat(barParent, "alpha", new float[]{0.0f, 1.0f}).setDuration(700).start();
        return convertView;
    }

    /**
     * Builds a fresh bubble popup for each tap and places it above or below the bar. It fills the
     * popup with the task's title and dates and makes it open the task detail.
     */
    private void showTaskPopup(View view, final TaskDetail task, float x, float y) {
        final BubblePopupWindow popup = new BubblePopupWindow(context);
        popup.addContentLayout(R.layout.popup_gantt_task);
        popup.setWidth(Utils.dp2px(240));

        // 内容布局
        View contentView = popup.getContentView();

        Log.i(TAG, "Y: " + view.getTop() + " popHeight" + popup.getContentHeight());

        int windowX = 0;
        int windowY = 0;
        int[] location = new int[2];
        view.getLocationInWindow(location);

        windowX = location[0];
        windowY = location[1];

        Log.i(TAG, "windowX: " + windowX + " windowY : " + windowY);

        int legDistance = (int) BubbleRelativeLayout.MIN_LEG_DISTANCE;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Space in pixels from the tap to the right screen edge.
        int displayX = (int) (screenWidth - (windowX + x));
        int maxWidth = popup.getWidth() - legDistance;
        // When that space is smaller than the popup width minus the minimum leg distance, the leg
        // distance grows by the shortfall. Example: a 720px popup with a 30px minimum leg, tapped
        // 400px from the right edge, gives maxWidth 690 and a leg distance of 30 + 290 = 320.
        if (displayX < maxWidth) {
            legDistance += maxWidth - displayX;
        }

        int actionBarHeight = (int) context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        int statusHeight = Utils.getStatusBarHeight(context);
        int apiHeight = actionBarHeight + statusHeight;
        // The space above the bar is its window y minus the action bar and status bar heights. If
        // the popup content would not fit there it opens below the bar, otherwise above.
        if (windowY - apiHeight < popup.getContentHeight()) {
            popup.showBubble(view, Gravity.BOTTOM, legDistance, (int) x, 0);
        } else {
            popup.showBubble(view, Gravity.TOP, legDistance, (int) x, 0);
        }

        TextView tvTaskName = contentView.findViewById(R.id.tv_task_name);
        TextView tvStartTime = contentView.findViewById(R.id.tv_start_time);
        TextView tvEndTime = contentView.findViewById(R.id.tv_end_time);

        // Status "0" gets one title color with plain text; any other status gets another color and
        // a strike-through. setFlags replaces all paint flags, so anti-aliasing is set again in
        // both branches.
        if (TextUtils.equals(task.status, "0")) {
            tvTaskName.setTextColor(context.getResources().getColor(R.color.color_333333));
            tvTaskName.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        } else {
            tvTaskName.setTextColor(context.getResources().getColor(R.color.color_999999));
            tvTaskName.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        tvTaskName.setText(task.title);
        // A missing start or due date shows "--" instead of being formatted.
        tvStartTime.setText(TextUtils.isEmpty(task.startDate) ? "--" : DateUtils.formatDate(task.startDate));
        tvEndTime.setText(TextUtils.isEmpty(task.dueDate) ? "--" : DateUtils.formatDate(task.dueDate));

        // Tapping the popup content opens the task detail and then dismisses the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectInvokeHelper.openTaskDetail(context, task.id);
                popup.dismiss();
            }
        });
    }

    @Override
    public int getHeight(int row) {
        int height;
        switch (row) {
            // Row -1 is the 60dp header.
            case -1:
                height = Utils.dp2px(60);
                break;
            case 0:
                int count = CollectionUtils.size(tasks);
                // Each task takes rowHeight plus its top BAR_MARGIN, plus one trailing margin. For
                // example, 3 tasks give 3 × (40 + 20) + 20 = 200dp.
                height = Math.round(count * (rowHeight + BAR_MARGIN)) + BAR_MARGIN;
                // Requires context to be an Activity, since it casts to read the display size.
                Display dp = ((Activity)context).getWindowManager().getDefaultDisplay();
                Point pt = new Point();
                dp.getSize(pt);
                // 少于一屏的时候高度设置为全屏
                int h = pt.y - Utils.dp2px(32);
                // If the bars are shorter than the screen height minus 32dp, the body is stretched
                // to that height.
                if (h > height) {
                    height = h;
                }
                break;
            default:
                throw new RuntimeException("wtf?");
        }
        return height;
    }

    @Override
    public int getWidth(int column) {
        int w = 0;
        switch (column) {
            // The header column has width 0.
            case -1:
                break;
            case 0:
                // Full timeline width; for example, 52 days at 180px per day give 9360px.
                w = dayCount * dayWidth;
                Log.i(TAG, "getWidth: " + w);
                break;
            default:
                throw new RuntimeException("wtf?");
        }
        return w;
    }

    /**
     * Caches child views by id in a SparseArray so that reuse skips findViewById.
     */
    private class ViewHolder {
        private SparseArray<View> views = new SparseArray<>();

        /**
         * Returns this so calls can be chained.
         */
        public ViewHolder addView(View view) {
            int id = view.getId();
            views.put(id, view);
            return this;
        }

        public View findView(int id) {
            return  views.get(id);
        }
    }
}
