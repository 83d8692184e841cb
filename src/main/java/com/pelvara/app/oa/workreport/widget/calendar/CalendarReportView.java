/*
 * Draws the work-report calendar as a week bar above one paging layer chosen by mode, and forwards
 * drawing and touches to that layer's manager. Layers are built only once the view has a real
 * size: the first onSizeChanged with positive width and height calls onInit, marks the view
 * initialized, builds the layers and then calls onInitFinished. After that, later size changes and
 * setTime calls rebuild the layers. Year, month, day and mode are the state every rebuild reads;
 * month is 0-based there, while todayInfo holds a 1-based month.
 */
package com.pelvara.app.oa.workreport.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.app.oa.workreport.widget.calendar.layer.MonthWRLayer;
import com.pelvara.app.oa.workreport.widget.calendar.layer.WeekBarWRLayer;
import com.pelvara.app.oa.workreport.widget.calendar.layer.WeekWRLayer;
import com.pelvara.app.oa.workreport.widget.calendar.layer.YearWRLayer;
import com.pelvara.app.oa.workreport.widget.calendar.manager.BaseLayerWRManager;
import com.pelvara.app.oa.workreport.widget.calendar.manager.MonthLayerWRManager;
import com.pelvara.app.oa.workreport.widget.calendar.manager.WeekLayerWRManager;
import com.pelvara.app.oa.workreport.widget.calendar.manager.YearLayerWRManager;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;

import java.util.Calendar;

/**
 * 工时日历: 顶部星期栏, 下方按模式(月/周/年)翻页的日历层。
 * 首次得到尺寸时调用 OnInitWRListener.onInit(可用 setTime 设定日期与模式), 建好各层后调用 onInitFinished
 */
public class CalendarReportView extends View {

    /**
     * 每行的第一天, 周一
     */
    public static final int FIRST_DAY = Calendar.MONDAY;

    private OnInitWRListener initListener;
    /**
     * Stays false until the first non-empty size arrives; until then setTime only stores its
     * values.
     */
    private boolean initialized;

    /**
     * Date the next build opens on; month is 0-based as it comes from Calendar.MONTH.
     */
    private int year, month, day;
    private CalendarMode mode = CalendarMode.MONTH;
    private CalendarInfo todayInfo;

    private int weekBarHeight;
    private WeekBarWRLayer weekBarLayer;
    private MonthLayerWRManager monthLayerManager;
    private WeekLayerWRManager weekLayerManager;
    private YearLayerWRManager yearLayerManager;
    /**
     * Whichever of the three managers matches the mode of the last build; null before the first
     * build and after clear.
     */
    private BaseLayerWRManager currentManager;

    public CalendarReportView(Context context) {
        this(context, null);
    }

    public CalendarReportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // MonthWRLayer compares its 0-based month plus one with this month, so today is kept 1-based.
        todayInfo = new CalendarInfo(year, month + 1, day);
        // Week bar height is 30dp converted to pixels for this display, used both when measuring
        // and as the top of the paging area.
        weekBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
    }

    public void setOnInitListener(OnInitWRListener listener) {
        this.initListener = listener;
    }

    /**
     * 月份从0起。已初始化时按新的日期和模式重建日历层
     */
    public void setTime(int year, int month, int day, CalendarMode mode) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.mode = mode;
        // Before the first sized layout there is nothing to rebuild, so the values wait for
        // onSizeChanged to use them.
        if (initialized) {
            buildLayers(getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * 今天; 月份从1起
     */
    public CalendarInfo getTodayInfo() {
        return todayInfo;
    }

    public MonthLayerWRManager getMonthLayerManager() {
        return monthLayerManager;
    }

    /**
     * 释放缓存的日历层; 选中的日期保存在 SelectTime 中, 不受影响
     */
    public void clear() {
        // Each manager is asked to clear its layers before its reference is dropped; the week bar
        // layer is left alone and replaced on the next build.
        if (monthLayerManager != null) monthLayerManager.clearLayers();
        if (weekLayerManager != null) weekLayerManager.clearLayers();
        if (yearLayerManager != null) yearLayerManager.clearLayers();
        monthLayerManager = null;
        weekLayerManager = null;
        yearLayerManager = null;
        currentManager = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 6 rows of square cells with a 1px gap, the same split as MonthWRLayer.
        int cellWidth = (width - 6) / 7;
        // Example: a width of 356 gives cells of (356 - 6) / 7 = 50, so the wanted height is the
        // bar plus 6 * 51 = 306 pixels; resolveSize then keeps it within what the parent allows.
        int height = weekBarHeight + 6 * (cellWidth + 1);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onInit runs before initialized is set, so a setTime call inside it only records the date
        // and mode, and the single buildLayers below uses them.
        if (!initialized && w > 0 && h > 0) {
            if (initListener != null) {
                initListener.onInit(this);
            }
            initialized = true;
            buildLayers(w, h);
            if (initListener != null) {
                initListener.onInitFinished(this);
            }
        } else if (initialized && w > 0 && h > 0) {
            buildLayers(w, h);
        }
    }

    private void buildLayers(int width, int height) {
        // Old managers are released first, so after this call only the manager for the current
        // mode exists.
        clear();
        Rect barRect = new Rect(0, 0, width, weekBarHeight);
        weekBarLayer = new WeekBarWRLayer(new CalendarInfo(new Rect(barRect), new Rect(barRect), year, month, day, mode), getResources());
        // The year mode shows months, so it has no week bar.
        weekBarLayer.setVisible(mode != CalendarMode.YEAR);

        // In year mode the page starts at the top and covers the area the hidden bar would take.
        Rect pageBounds = new Rect(0, mode == CalendarMode.YEAR ? 0 : weekBarHeight, width, height);
        // Three distinct Rect objects are used here: two copies for the layer's info and
        // pageBounds itself for the manager.
        CalendarInfo info = new CalendarInfo(new Rect(pageBounds), new Rect(pageBounds), year, month, day, mode);
        if (mode == CalendarMode.WEEK) {
            weekLayerManager = new WeekLayerWRManager(this, pageBounds, new WeekWRLayer(info, getResources()));
            currentManager = weekLayerManager;
        } else if (mode == CalendarMode.YEAR) {
            yearLayerManager = new YearLayerWRManager(this, pageBounds, new YearWRLayer(info, getResources()));
            currentManager = yearLayerManager;
        } else {
            monthLayerManager = new MonthLayerWRManager(this, pageBounds, new MonthWRLayer(info, getResources()));
            currentManager = monthLayerManager;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (weekBarLayer != null) {
            weekBarLayer.onDraw(canvas);
        }
        if (currentManager != null) {
            currentManager.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The manager gets the event first; if it does not consume it, View's default handling
        // runs.
        if (currentManager != null && currentManager.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
