/*
 * Feeds a sectioned list whose rows are either month header strings or FieldInfo trace days, and
 * reports the headers to PinnedHeaderListView through isSectionHeader. getItemViewType tells the
 * two kinds apart by runtime type, and getView inflates and fills the matching layout. Tapping a
 * day row opens ODFieldMapActivity in own-trace mode. getFiledData pulls the FieldInfo entries
 * back out of the mixed list.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseListAdapter;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ODLocationAdapter extends BaseListAdapter<Object> implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    public ODLocationAdapter(Context c) {
        super(c);
    }

    /**
     * The two view types; getViewTypeCount returns 2 so convertView reuse keeps header views and
     * day views apart.
     */
    private static final int TYPE_DATE = 0;
    private static final int TYPE_ITEM = 1;

    public List<FieldInfo> getFiledData() {
        // Returns null when no list is set; otherwise returns a new list of just the FieldInfo
        // entries, in order, with header strings dropped.
        List<FieldInfo> fieldList = null;
        if (null != list) {
            fieldList = new ArrayList<>();
            for (Object object : list) {
                //标题项不处理
                if (object instanceof FieldInfo) {
                    fieldList.add((FieldInfo) object);
                }
            }
        }
        return fieldList;
    }

    @Override
    public int getItemViewType(int position) {
        if (list.get(position) instanceof FieldInfo) {
            return TYPE_ITEM;
        }
        if (list.get(position) instanceof String) {
            return TYPE_DATE;
        }
        // Anything that is neither FieldInfo nor String is treated as a day row, and getView then
        // leaves its view unfilled.
        return TYPE_ITEM;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Object item = getItem(i);
        final int type = getItemViewType(i);
        if (type == TYPE_DATE) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.od_location_date_item, viewGroup, false);
            }
            // Header strings are parsed with monthFormat and shown in chineseMonthFormat; empty
            // formatted text leaves the reused view's old text.
            Date date = ODDateUtils.parseDate(((String) getItem(i)), ODDateUtils.monthFormat);
            String time = ODDateUtils.formatTimestamp(date.getTime(), ODDateUtils.chineseMonthFormat);
            if (!TextUtils.isEmpty(time)) {
              ((TextView) convertView).setText(time);
            }
        } else if (type == TYPE_ITEM) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Day rows are inflated without a parent, and the holder is stored as the view's
                // tag so reused views skip the lookups.
                convertView = inflater.inflate(R.layout.od_location_item, null);
                holder.weekText = convertView.findViewById(R.id.week_text);
                holder.dayText = (TextView) convertView.findViewById(R.id.day_text);
                holder.startTimeText = convertView.findViewById(R.id.start_time_text);
                holder.startAddressText = convertView.findViewById(R.id.start_address_text);
                holder.endTimeText = convertView.findViewById(R.id.end_time_text);
                holder.endAddressText = convertView.findViewById(R.id.end_address_text);
                holder.linearLayout = convertView.findViewById(R.id.linear);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (item instanceof FieldInfo) {
                final FieldInfo info = (FieldInfo) item;
                holder.startTimeText.setText(ODDateUtils.formatTimestamp(info.getConfigFirstTime(),ODDateUtils.timeFormat));
                holder.startAddressText.setText(info.getStartPlace());
                holder.endTimeText.setText(ODDateUtils.formatTimestamp(info.getConfigLastTime(),ODDateUtils.timeFormat));
                holder.endAddressText.setText(info.getEndPlace());
                // Week and day are set only when a trace date is present. Otherwise they are
                // cleared.
                if (!TextUtils.isEmpty(info.getTraceDate())) {
                    // The compact trace date is reformatted to dateFormat. The weekday is computed
                    // from that string, and the day text is its last dash-separated part, used
                    // only when there are at least two parts.
                    String day = ODDateUtils.formatDate(ODDateUtils.parseDate(info.getTraceDate(), ODDateUtils.compactDateFormat), ODDateUtils.dateFormat);
                    holder.weekText.setText(ODDateUtils.getChineseWeekdayOf(day, ODDateUtils.dateFormat));
                    String dayText = "";
                    if (!TextUtils.isEmpty(day)) {
                        String[] arrays = day.split("-");
                        if (arrays.length > 1) {
                            dayText = arrays[arrays.length-1];
                        }
                    }
                    holder.dayText.setText(dayText);
                } else {
                    holder.weekText.setText("");
                    holder.dayText.setText("");
                }
                // A new listener is set on each bind, so a click opens the info of the row
                // currently shown.
                holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ODFieldMapActivity.runMineActivity(context, info);
                    }
                });
            }

        }
        return convertView;
    }

    public boolean isSectionHeader(int position) {
        // Positions past the end are never headers, which keeps the type lookup inside the list.
        return position < getCount() && getItemViewType(position) == TYPE_DATE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Holds the day row's views and is kept in the row's tag.
     */
    public class ViewHolder {
        public TextView weekText;
        public TextView dayText;
        public TextView startTimeText;
        public TextView startAddressText;
        public TextView endTimeText;
        public TextView endAddressText;
        public LinearLayout linearLayout;
    }
}
