package com.pelvara.oa;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of DateSelectActivity: the options of the granularity named by "reportType" — as the report
 * types of ReportActivity: 1 weeks (weekly report), 2 and 3 months (monthly report, praise); then
 * 4 years, 5 quarters, 6 days, 7 hours, 8 last months, anything else the custom ranges. The chosen
 * row is shown in the selected state.
 */
class DateOptionAdapter extends BaseAdapter {
    private final DateSelectActivity activity;

    DateOptionAdapter(DateSelectActivity activity) {
        this.activity = activity;
    }

    static List<String> options(DateSelectActivity activity) {
        switch (activity.reportType) {
            case 1:
                return activity.weekOptions;
            case 2:
            case 3:
                return activity.monthOptions;
            case 4:
                return activity.yearOptions;
            case 5:
                return activity.quarterOptions;
            case 6:
                return activity.dayOptions;
            case 7:
                return activity.hourOptions;
            case 8:
                return activity.lastMonthOptions;
            default:
                return activity.customOptions;
        }
    }

    @Override
    public int getCount() {
        return options(activity).size();
    }

    @Override
    public String getItem(int position) {
        return options(activity).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_date_select_option, parent, false);
        }
        TextView text = convertView.findViewById(R.id.date_option_text);
        text.setText(getItem(position));
        convertView.setSelected(position == activity.selectedIndex);
        return convertView;
    }
}
