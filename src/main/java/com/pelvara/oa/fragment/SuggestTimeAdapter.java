package com.pelvara.oa.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Days of SuggestScheduleListFragment in time order, each a SuggestDayView of the busy quarters.
 * A quarter is 492/32 dp high, so 8:00 lies 492 dp into a day (the offset the list scrolls by).
 */
class SuggestTimeAdapter extends BaseAdapter {
    private final SuggestScheduleListFragment fragment;

    SuggestTimeAdapter(SuggestScheduleListFragment fragment) {
        this.fragment = fragment;
    }

    static int quarterHeight(SuggestScheduleListFragment fragment) {
        return Math.round(492.0F / 32 * fragment.displayMetrics.density);
    }

    @Override
    public int getCount() {
        return fragment.timeKeys.size();
    }

    @Override
    public Long getItem(int position) {
        return fragment.timeKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestDayView view = convertView instanceof SuggestDayView
                ? (SuggestDayView) convertView
                : new SuggestDayView(parent.getContext(), quarterHeight(fragment));
        Long day = getItem(position);
        view.bind(day, fragment.suggestData == null ? null : fragment.suggestData.data.get(day));
        return view;
    }
}
