/*
 * Pager of week pages for a calendar strip, where each page is a CalendarLinearLayout showing one
 * week. Positions run from 0 to 1440, with the last page being the current week and each earlier
 * page one week before. Created page views are cached by position and reused, and destroyItem only
 * detaches them. The selected date lives here and is pushed to every cached page. Tapping a
 * different day on any page updates all pages and then notifies the OnSelectedDate listener.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.CalendarLinearLayout;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CalendarPageAdapter extends PagerAdapter {

    private Context context;
    /**
     * Starts as the current moment until a day is selected.
     */
    private Date selectedDate = new Date();
    /**
     * Entries are never removed, so a page revisited after destroyItem gets its earlier view back.
     */
    private HashMap<Integer, View> pageViews = new LinkedHashMap<>();
    private OnSelectedDate listener;

    public interface OnSelectedDate {
        void onDateSelected(Date date);
    }

    /**
     * 根据position获取该页所在周的日期
     *
     * @return the date for position
     */
    private Date getDateForPosition(int position) {

        // 第1440页为本周，每页相差一周
        int dValue = position - 1440;
        return ODDateUtils.addToDate(ODDateUtils.parseDate(ODDateUtils
                .formatMondayOfWeek(new Date(), ODDateUtils.dateFormat), ODDateUtils.dateFormat), 7, dValue * 7);
    }

    /**
     * 获取缓存的pageView
     */
    public View getPageView(int position) {
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the view but keeps it cached for a later instantiateItem.
        View view = pageViews.get(position);
        container.removeView(view);
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    /**
     * 把pageView放进缓存中
     */
    public void putPageView(View pageView, int position) {
        pageViews.put(position, pageView);
    }

    public void setOnSelectedDate(OnSelectedDate listener) {
        this.listener = listener;
    }

    public CalendarPageAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ODDateUtils.formatDate(getDateForPosition(position), ODDateUtils.dateFormat);
    }

    @Override
    public int getCount() {
        // This covers positions 0 through 1440, so no page lies after the current week.
        return 1441;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // instantiateItem returns the page view itself as the key, so identity comparison matches
        // it.
        return v == obj;
    }

    /**
     * Updates every cached page, including detached ones, so a page shows the current selection
     * when it is reattached.
     */
    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
        Collection<View> pvs = pageViews.values();
        for (View pageView : pvs) {
            if (pageView instanceof CalendarLinearLayout) {
                CalendarLinearLayout calendar = (CalendarLinearLayout) pageView;
                calendar.setSelectedDate(this.selectedDate);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PelvaraLog.debug("instantiateItem:", "刷新数据");
        Date date = getDateForPosition(position);
        CalendarLinearLayout pageView = (CalendarLinearLayout) pageViews.get(position);
        if(pageView == null) {
            pageView = new CalendarLinearLayout(context);
            putPageView(pageView, position);
        }
        pageView.setDate(date);
        pageView.setSelectedDate(selectedDate);
        pageView.setOnSelectedDate(new CalendarLinearLayout.OnSelectedDate() {
            @Override
            public void onDateSelected(Date date) {
                // Comparing day-start millis ignores the time of day, so tapping the already
                // selected day neither updates pages nor calls the listener.
                long s1s = ODDateUtils.getDayStartMillis(date.getTime());
                long s2s = ODDateUtils.getDayStartMillis(selectedDate.getTime());
                if(s1s != s2s) {
                    setSelectedDate(date);
                    if(listener != null) {
                        listener.onDateSelected(date);
                    }
                }
            }
        });

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The view is inserted at index 0 of the pager container.
        container.addView(pageView, 0, layoutParams);
        return pageView;
    }
}
