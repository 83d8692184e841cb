/*
 * Pages a calendar in WEEK mode through the base paging. Neighbors are built one month apart, with
 * the year wrapping and the day carried over, and taps always go to the current week layer. The
 * manager registers itself as a page listener, so a finished scroll onto a new layer updates its
 * year, month and day and notifies the time-change listener if one is set.
 */
package com.pelvara.app.oa.workreport.widget.calendar.manager;

import android.graphics.Rect;

import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.app.oa.workreport.widget.calendar.layer.WeekWRLayer;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnPageChangeListener;
import com.pelvara.design.widget.calendar.impl.OnTimeChange;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

public class WeekLayerWRManager extends BaseLayerWRManager implements OnPageChangeListener {
    private int year, month, day;
    private OnTimeChange timeChangeListener;
    private WeekWRLayer weekLayer;

    /**
     * The initial layer must be a WeekWRLayer, because it is cast for tap handling.
     */
    public WeekLayerWRManager(CalendarReportView view, Rect bounds, CalendarLayer layer) {
        super(view, bounds, layer);

        this.addPageChangeListener(this);
        CalendarInfo info = layer.getModeInfo();
        year = info.getYear();
        month = info.getMonth();
        day = info.getDay();
        weekLayer = (WeekWRLayer) layer;
    }

    @Override
    public void setCurrentInfo(CalendarInfo info) {
        super.setCurrentInfo(info);
        year = info.getYear();
        month = info.getMonth();
        day = info.getDay();
        weekLayer = (WeekWRLayer) getCurrentLayer();
    }

    @Override
    public CalendarLayer createLayer(CalendarInfo info) {
        // Any mode other than WEEK yields null.
        if (info.getMode() == CalendarMode.WEEK) {
            return new WeekWRLayer(info, getReportView().getResources());
        }

        return null;
    }

    @Override
    public CalendarInfo nextInfo(CalendarInfo info) {

        int year = info.getYear();
        int month = info.getMonth();

        // Months are 0-based: month 11 becomes 0 with the year incremented, and previousInfo does
        // the reverse. The day is copied unchanged.
        ++month;
        if (month > 11) {
            month = 0;
            ++year;
        }

        return new CalendarInfo(info.getRect(), year, month, info.getDay(), info.getMode());
    }

    @Override
    public CalendarInfo previousInfo(CalendarInfo info) {
        int year = info.getYear();
        int month = info.getMonth();

        --month;
        if (month < 0) {
            month = 11;
            --year;
        }

        return new CalendarInfo(info.getRect(), year, month, info.getDay(), info.getMode());
    }

    @Override
    public void onTap(int x, int y) {
        weekLayer.selectCellAt(x, y);
    }

    @Override
    public void onPageScrolled(CalendarInfo info) {

    }

    @Override
    public void onPageSelectedChange(CalendarInfo info) {

    }

    @Override
    public void onPageScrollEnd(CalendarInfo info) {
        // Only a settle onto a different layer counts as a change, and the day is taken from the
        // new info as it is.
        if (weekLayer != getCurrentLayer()) {
            day = info.getDay();
            year = info.getYear();
            month = info.getMonth();
            this.weekLayer = (WeekWRLayer) getCurrentLayer();

            if (timeChangeListener != null) {
                timeChangeListener.onTimeChange(info);
            }
        }
    }

    public WeekWRLayer getWeekLayer() {

        return weekLayer;
    }
}
