/*
 * Pages a calendar one month at a time. Neighbors are the adjacent month at day 1, with 0-based
 * months wrapping at the year boundary. The manager registers itself as a page listener in its
 * constructor, so the base class's scroll-end reports reach it; a finished scroll onto a different
 * layer records that layer's year and month and resets the day to 1. Taps go to the current month
 * layer only while notifyEnabled is set.
 */
package com.pelvara.app.oa.workreport.widget.calendar.manager;

import android.graphics.Rect;

import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.app.oa.workreport.widget.calendar.layer.MonthWRLayer;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnPageChangeListener;
import com.pelvara.design.widget.calendar.impl.OnTimeChange;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

public class MonthLayerWRManager extends BaseLayerWRManager implements OnPageChangeListener {
    private int year, month, day;
    private OnTimeChange timeChangeListener;
    private MonthWRLayer monthLayer;
    private boolean notifyEnabled = true;

    /**
     * The initial layer must be a MonthWRLayer, since it is cast and kept as the tap target.
     */
    public MonthLayerWRManager(CalendarReportView view, Rect bounds, CalendarLayer layer) {
        super(view, bounds, layer);

        this.addPageChangeListener(this);
        CalendarInfo info = layer.getModeInfo();
        year = info.getYear();
        month = info.getMonth();
        day = info.getDay();
        monthLayer = (MonthWRLayer) layer;
    }

    @Override
    public void setCurrentInfo(CalendarInfo info) {
        super.setCurrentInfo(info);
        year = info.getYear();
        month = info.getMonth();
        day = info.getDay();
        monthLayer = (MonthWRLayer) getCurrentLayer();
    }

    @Override
    public CalendarLayer createLayer(CalendarInfo info) {
        // Returns null for any other mode, so the infos passed in must carry MONTH.
        if (info.getMode() == CalendarMode.MONTH) {
            return new MonthWRLayer(info, getReportView().getResources());
        }

        return null;
    }

    @Override
    public CalendarInfo nextInfo(CalendarInfo info) {

        int year = info.getYear();
        int month = info.getMonth();

        // Months run from 0 to 11: month 11 of year Y becomes month 0 of Y+1, and previousInfo
        // turns month 0 into month 11 of Y-1.
        ++month;
        if (month > 11) {
            month = 0;
            ++year;
        }

        return new CalendarInfo(info.getRect(), year, month, 1, info.getMode());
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

        return new CalendarInfo(info.getRect(), year, month, 1, info.getMode());
    }

    @Override
    public void onTap(int x, int y) {
        if (notifyEnabled) {
            monthLayer.selectCellAt(x, y);
        }
    }

    @Override
    public void onPageScrolled(CalendarInfo info) {

    }

    @Override
    public void onPageSelectedChange(CalendarInfo info) {

    }

    @Override
    public void onPageScrollEnd(CalendarInfo info) {
        // Acts only when the settle left a different layer current, so snapping back to the same
        // month reports nothing. The info's day is set to 1 before the info is passed on.
        if (monthLayer != getCurrentLayer()) {
            MonthWRLayer monthLayer = (MonthWRLayer) getCurrentLayer();
            year = info.getYear();
            month = info.getMonth();
            info.setDay(1);
            day = 1;
            this.monthLayer = monthLayer;

            if (timeChangeListener != null) {
                timeChangeListener.onTimeChange(info);
            }
        }
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public MonthWRLayer getMonthLayer() {

        return monthLayer;
    }
}
