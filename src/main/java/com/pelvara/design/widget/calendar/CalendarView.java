/*
 * Draws a calendar from three LayerManagers, which build and cache the month, week and day-list
 * layers for the selected date. All of them are laid out from a cell height derived from the view
 * width. Nothing is built until onSizeChanged first sees a non-zero size and sets initialized;
 * before that, setTime only stores the date, and touches and drawing are skipped. After
 * construction every date change goes through setTime, which calls showPages to fetch or create
 * the three layers and mark the selected cell. Touches are split at the bottom of the page: below
 * it they go to the list layer, and above it a gesture ends as a tap, a page turn or a mode
 * switch.
 */
package com.pelvara.design.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelvara.design.widget.calendar.common.CalendarColor;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.impl.OnEveryDayClickListener;
import com.pelvara.design.widget.calendar.impl.OnInitListener;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.MonthLayer;
import com.pelvara.design.widget.calendar.layer.WeekLayer;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;

import java.util.List;

/**
 * Calendar with a week-day bar, a month (or week, or year) page and under it the list of the
 * selected day. A horizontal swipe on the page turns to the previous or next month (week, year);
 * swiping up on a month shows its week and down on a week its month. A tap selects a day (in the
 * year page a month). Months are 0 to 11.
 */
public class CalendarView extends View {

    /**
     * Labels of the week-day bar, Sunday first, one per column of the seven-column grid, matching
     * the Sunday-start weeks of CalendarUtil.
     */
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private OnInitListener initListener;
    private OnEveryDayClickListener everyDayClickListener;
    /**
     * Set once, on the first non-empty size; it guards setTime, onTouchEvent and onDraw, because
     * no layer exists before then.
     */
    private boolean initialized;

    /**
     * Selected date with month 0 to 11; it starts as today and is read by showPages, selectedIndex
     * and turnPage.
     */
    private int year;
    private int month;
    private int day;
    private CalendarMode mode = CalendarMode.MONTH;
    /**
     * Kept so that list layers created later by the factory get the same empty-day picture and
     * text.
     */
    private int noDataImg;
    private String noDataDesc;

    private final LayerManager<MonthLayer> monthLayerManager;
    private final LayerManager<WeekLayer> weekLayerManager;
    private final LayerManager<ListLayer> listLayerManager;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thirty density-independent pixels, for example 90 px at density 3; pageInfo places month and
     * week pages below it even in year mode.
     */
    private final int weekBarHeight;
    private final int touchSlop;
    /**
     * Zero until onSizeChanged, so the layer factories must not run before the first size.
     */
    private int cellHeight;
    /**
     * State of one gesture from ACTION_DOWN to ACTION_UP.
     */
    private float downX;
    private float downY;
    private boolean touchInPage;
    private boolean touchInList;
    private boolean moved;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        year = calendar.get(java.util.Calendar.YEAR);
        month = calendar.get(java.util.Calendar.MONTH);
        day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        weekBarHeight = (int) (30 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
        // The factories run lazily inside LayerManager.show, so getWidth and cellHeight are
        // already known when they build a layer.
        monthLayerManager = new LayerManager<>(new LayerManager.LayerFactory<MonthLayer>() {
            @Override
            public MonthLayer createLayer(CalendarInfo info) {
                return new MonthLayer(pageInfo(info, CalendarMode.MONTH), getResources());
            }
        });
        weekLayerManager = new LayerManager<>(new LayerManager.LayerFactory<WeekLayer>() {
            @Override
            public WeekLayer createLayer(CalendarInfo info) {
                return new WeekLayer(pageInfo(info, CalendarMode.WEEK), getResources());
            }
        });
        listLayerManager = new LayerManager<>(new LayerManager.LayerFactory<ListLayer>() {
            @Override
            public ListLayer createLayer(CalendarInfo info) {
                // The list layer's key has no mode, so each day gets its own cached list; its
                // rectangle depends on the current mode through listRect.
                ListLayer layer = new ListLayer(new CalendarInfo(listRect(), info.getYear(), info.getMonth(), info.getDay(), null),
                        CalendarView.this);
                layer.setNoData(noDataImg, noDataDesc);
                return layer;
            }
        });
    }

    public void setOnInitListener(OnInitListener listener) {
        this.initListener = listener;
    }

    public void setOnEveryDayClickListener(OnEveryDayClickListener listener) {
        this.everyDayClickListener = listener;
    }

    /**
     * The selected date (month 0 to 11); once the calendar is built, its pages move there.
     */
    public void setTime(int year, int month, int day) {
        // While not initialized the date is only stored; the first showPages in onSizeChanged uses
        // it, which lets onInitBefore choose the starting date.
        this.year = year;
        this.month = month;
        this.day = day;
        if (initialized) {
            showPages();
        }
    }

    /**
     * Picture and text of a day without items.
     */
    public void setNoData(int imgResId, String desc) {
        noDataImg = imgResId;
        noDataDesc = desc;
        // The shown list layer is updated at once; layers created later take the stored values
        // from the factory.
        if (listLayerManager.getLayer() != null) {
            listLayerManager.getLayer().setNoData(imgResId, desc);
        }
    }

    public CalendarInfo getCalendarSelInfo() {
        return new CalendarInfo(year, month, day, mode);
    }

    public LayerManager<MonthLayer> getMonthLayerManager() {
        return monthLayerManager;
    }

    public LayerManager<WeekLayer> getWeekLayerManager() {
        return weekLayerManager;
    }

    public LayerManager<ListLayer> getListLayerManager() {
        return listLayerManager;
    }

    public boolean isYearMode() {
        return mode == CalendarMode.YEAR;
    }

    /**
     * Selects the date and shows it in the mode.
     */
    public void selectCalendarInfo(CalendarInfo info, CalendarMode mode) {
        // The list rectangle depends on the mode, so a new mode must drop cached list layers
        // before setTime rebuilds them.
        boolean modeChanged = this.mode != mode;
        this.mode = mode;
        if (modeChanged) {
            listLayerManager.clear();
        }
        setTime(info.getYear(), info.getMonth(), info.getDay());
    }

    /**
     * Shows the week-day bar for the mode (there is none in the year page).
     */
    public void initYearBarLayerEvent(CalendarInfo info, CalendarMode mode) {
        // The bar's presence comes from the current mode in barHeight, so only a new layout and
        // redraw are needed here.
        requestLayout();
        invalidate();
    }

    /**
     * Drops every cached page.
     */
    public void clear() {
        // Leaves every getLayer returning null until showPages runs again.
        monthLayerManager.clear();
        weekLayerManager.clear();
        listLayerManager.clear();
    }

    private int barHeight() {
        return mode == CalendarMode.YEAR ? 0 : weekBarHeight;
    }

    private int pageHeight() {
        switch (mode) {
            case WEEK:
                return cellHeight;
            case YEAR:
                // Four rows of three months, each row two cells tall; with cellHeight 80 the year
                // page is 640 px.
                return 4 * cellHeight * 2;
            default:
                return 6 * cellHeight;
        }
    }

    private CalendarInfo pageInfo(CalendarInfo info, CalendarMode pageMode) {
        int rows = pageMode == CalendarMode.WEEK ? 1 : 6;
        // The page rectangle always starts under the bar and spans 6 rows for a month or 1 for a
        // week, independent of the view's mode.
        Rect page = new Rect(0, weekBarHeight, getWidth(), weekBarHeight + rows * cellHeight);
        return new CalendarInfo(new Rect(page), page, info.getYear(), info.getMonth(), info.getDay(), pageMode);
    }

    private Rect listRect() {
        // The bottom is clamped so the rectangle never turns upside down when the page is taller
        // than the view.
        return new Rect(0, barHeight() + pageHeight(), getWidth(), Math.max(getHeight(), barHeight() + pageHeight()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size would give cellHeight 0 and empty rectangles, so layers are built only once
        // the view has a real size.
        if (w <= 0 || h <= 0) {
            return;
        }
        // A cell is 80% as tall as a column is wide; a width of 700 gives 100 px columns and
        // cellHeight 80.
        cellHeight = (int) (w / 7f * 0.8f);
        if (!initialized) {
            if (initListener != null) {
                initListener.onInitBefore(this);
            }
            initialized = true;
            showPages();
            if (initListener != null) {
                initListener.onInitFinished(this);
            }
        } else if (w != oldw || h != oldh) {
            clear();
            showPages();
        }
    }

    /**
     * Shows the month, week and day list of the selected date.
     */
    private void showPages() {
        MonthLayer monthLayer = monthLayerManager.show(new CalendarInfo(year, month, day, CalendarMode.MONTH));
        // Only the index range returned by getAreaIndex is searched, so a date that lies outside
        // it leaves nothing selected.
        int[] area = monthLayer.getAreaIndex();
        monthLayer.setSelectedIndex(selectedIndex(monthLayer.getLunarInfoList(), area[0], area[1]));
        WeekLayer weekLayer = weekLayerManager.show(new CalendarInfo(year, month, day, CalendarMode.WEEK));
        // A week page holds exactly seven days, so all of indices 0 to 6 are searched.
        weekLayer.setSelectedIndex(selectedIndex(weekLayer.getLunarInfoList(), 0, 6));
        listLayerManager.show(new CalendarInfo(year, month, day));
        invalidate();
    }

    /**
     * Index of the selected date among the days from first to last, or -1.
     */
    private int selectedIndex(List<LunarInfo> days, int first, int last) {
        // Bounds are inclusive; the first match wins, and -1 means the date is not in that range.
        for (int i = first; i <= last; i++) {
            LunarInfo info = days.get(i);
            if (info.solarYear == year && info.solarMonth == month && info.solarDay == day) {
                return i;
            }
        }
        return -1;
    }

    private void turnPage(int step) {
        int[] date;
        // A week turn moves the date itself by seven days, so the same weekday stays selected.
        if (mode == CalendarMode.WEEK) {
            date = CalendarUtil.addDays(year, month, day, 7 * step);
        } else {
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.clear();
            // Adding from day 1 moves a whole month or year without first touching the day; the
            // day is clamped after the move.
            calendar.set(year, month, 1);
            calendar.add(mode == CalendarMode.YEAR ? java.util.Calendar.YEAR : java.util.Calendar.MONTH, step);
            int y = calendar.get(java.util.Calendar.YEAR);
            int m = calendar.get(java.util.Calendar.MONTH);
            // The day is clamped to the target month, for example January 31 plus one month gives
            // February 28 in 2023.
            date = new int[]{y, m, Math.min(day, CalendarUtil.getDaysInMonth(y, m))};
        }
        setTime(date[0], date[1], date[2]);
    }

    private void switchMode(CalendarMode newMode) {
        mode = newMode;
        // The list rectangle depends on the mode while the month and week rectangles do not, so
        // only the list cache is dropped.
        listLayerManager.clear();
        showPages();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before initialization there are no layers to route events to, so default View handling
        // is used.
        if (!initialized) {
            return super.onTouchEvent(event);
        }
        int pageBottom = barHeight() + pageHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                // A gesture belongs to the page or to the list by where it started, even if it
                // later crosses the boundary.
                touchInPage = downY < pageBottom;
                // Later events reach the list only if it accepted the down event.
                touchInList = !touchInPage && listLayerManager.getLayer() != null
                        && listLayerManager.getLayer().onTouchEvent(event);
                // Returning true on down keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the touch slop on either axis, the gesture stays moved even if it
                // returns to its start.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (touchInList) {
                    listLayerManager.getLayer().onTouchEvent(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchInList) {
                    listLayerManager.getLayer().onTouchEvent(event);
                } else if (touchInPage) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // A gesture that never left the slop counts as a tap at the lift-off point.
                    if (!moved) {
                        onTap((int) event.getX(), (int) event.getY());
                    } else if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > getWidth() / 6f) {
                        // Swiping left (negative dx) turns to the next page and swiping right to
                        // the previous one.
                        turnPage(dx < 0 ? 1 : -1);
                    } else if (Math.abs(dy) > cellHeight / 2f) {
                        if (dy < 0 && mode == CalendarMode.MONTH) {
                            switchMode(CalendarMode.WEEK);
                        } else if (dy > 0 && mode == CalendarMode.WEEK) {
                            switchMode(CalendarMode.MONTH);
                        }
                    }
                }
                return true;
        }
        return true;
    }

    private void onTap(int x, int y) {
        if (mode == CalendarMode.YEAR) {
            // Three columns across the width; Math.max keeps a zero width from dividing by zero.
            int column = x * 3 / Math.max(getWidth(), 1);
            // In year mode barHeight is 0, so rows count from the top in steps of two cells: with
            // width 720 and cellHeight 82, point (500, 200) gives column 2 and row 1, which is
            // month 5.
            int row = y / (cellHeight * 2);
            int tappedMonth = row * 3 + column;
            // Points below the fourth row give 12 or more and are ignored.
            if (tappedMonth >= 0 && tappedMonth < 12) {
                // A tapped month opens in month mode on its first day.
                selectCalendarInfo(new CalendarInfo(year, tappedMonth, 1), CalendarMode.MONTH);
            }
            return;
        }
        List<LunarInfo> days;
        int index;
        if (mode == CalendarMode.WEEK) {
            days = weekLayerManager.getLayer().getLunarInfoList();
            // indexAt returns -1 outside the layer's rectangle, which ends the tap below.
            index = weekLayerManager.getLayer().indexAt(x, y);
        } else {
            days = monthLayerManager.getLayer().getLunarInfoList();
            index = monthLayerManager.getLayer().indexAt(x, y);
        }
        if (index < 0) {
            return;
        }
        LunarInfo tapped = days.get(index);
        setTime(tapped.solarYear, tapped.solarMonth, tapped.solarDay);
        // The listener gets the date after setTime, with no mode.
        if (everyDayClickListener != null) {
            everyDayClickListener.onEveryDayClick(new CalendarInfo(year, month, day));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            return;
        }
        if (mode == CalendarMode.YEAR) {
            drawYear(canvas);
        } else {
            float cellWidth = getWidth() / 7f;
            paint.setColor(0xFF999999);
            for (int i = 0; i < 7; i++) {
                // Adding minus half of ascent plus descent to the bar's middle puts the baseline
                // where the text is vertically centred.
                canvas.drawText(WEEK_DAYS[i], (i + 0.5f) * cellWidth,
                        weekBarHeight / 2f - (paint.descent() + paint.ascent()) / 2, paint);
            }
            if (mode == CalendarMode.WEEK) {
                weekLayerManager.getLayer().onDraw(canvas);
            } else {
                monthLayerManager.getLayer().onDraw(canvas);
            }
        }
        // The list layer can be null right after a clear, so it is drawn only when one is shown.
        if (listLayerManager.getLayer() != null) {
            listLayerManager.getLayer().onDraw(canvas);
        }
    }

    private void drawYear(Canvas canvas) {
        float columnWidth = getWidth() / 3f;
        for (int m = 0; m < 12; m++) {
            float cx = (m % 3 + 0.5f) * columnWidth;
            // The cell centres use the same three-column, two-cell-row grid that onTap uses for
            // hit testing.
            float cy = (m / 3 + 0.5f) * cellHeight * 2;
            // The selected month is drawn in the shared primary colour, and the others in dark
            // grey.
            paint.setColor(m == month ? CalendarColor.PRIMARY_COLOR : 0xFF333333);
            canvas.drawText((m + 1) + "月", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
