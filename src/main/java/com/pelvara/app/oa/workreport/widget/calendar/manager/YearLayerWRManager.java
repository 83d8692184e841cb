/*
 * Pages a year calendar one year at a time, with neighbors for the previous and next year starting
 * at month 0, day 1. As its own registered page listener, the manager keeps the current year layer
 * as the tap target. It relays scroll and selection events to an optional external listener, and
 * passes on scroll end only when the current layer has changed.
 */
package com.pelvara.app.oa.workreport.widget.calendar.manager;

import android.graphics.Rect;

import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;
import com.pelvara.app.oa.workreport.widget.calendar.layer.YearWRLayer;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;
import com.pelvara.design.widget.calendar.impl.OnPageChangeListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;

public class YearLayerWRManager extends BaseLayerWRManager implements OnPageChangeListener{

    private YearWRLayer yearLayer;
    private OnPageChangeListener pageListener;

    public YearLayerWRManager(CalendarReportView view, Rect bounds, CalendarLayer layer) {
        super(view, bounds, layer);
        this.addPageChangeListener(this);
        // The cast requires the initial layer to be a YearWRLayer.
        yearLayer = (YearWRLayer) getCurrentLayer();
    }

    @Override
    public void setCurrentInfo(CalendarInfo info) {
        super.setCurrentInfo(info);

        yearLayer = (YearWRLayer) getCurrentLayer();
    }

    @Override
    public CalendarLayer createLayer(CalendarInfo info) {
        if (info.getMode() == CalendarMode.YEAR) {
            return new YearWRLayer(info, getReportView().getResources());
        }

        return null;
    }

    @Override
    public CalendarInfo previousInfo(CalendarInfo info) {
        return new CalendarInfo(info.getRect(), info.getYear() - 1, 0, 1, info.getMode());
    }

    @Override
    public CalendarInfo nextInfo(CalendarInfo info) {

        return new CalendarInfo(info.getRect(), info.getYear() + 1, 0, 1, info.getMode());
    }

    @Override
    public void onTap(int x, int y) {
        yearLayer.selectCellAt(x, y);
    }

    @Override
    public void onPageScrolled(CalendarInfo info) {

        if (pageListener != null) {
            pageListener.onPageScrolled(info);
        }
    }

    @Override
    public void onPageSelectedChange(CalendarInfo info) {
        if (pageListener != null) {
            pageListener.onPageSelectedChange(info);
        }
    }

    @Override
    public void onPageScrollEnd(CalendarInfo info) {
        // A settle back onto the same year layer is not forwarded, so the external listener hears
        // scroll end only for a real page change.
        if (yearLayer != getCurrentLayer()) {
            yearLayer = (YearWRLayer) getCurrentLayer();

            if (pageListener != null) {
                pageListener.onPageScrollEnd(info);
            }
        }
    }

    public YearWRLayer getYearLayer() {

        return yearLayer;
    }

    /**
     * Replaces any previous external listener; passing null stops forwarding.
     */
    public void setPageListener(OnPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }
}
