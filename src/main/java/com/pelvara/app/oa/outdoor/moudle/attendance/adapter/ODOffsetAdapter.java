/*
 * Shows candidate make-up punch entries, taken from the base adapter's items, each with a check
 * icon. A separate list holds the entries the user has checked. Tapping a row adds it to or
 * removes it from that list, matching entries by their time parsed as a long, and then redraws all
 * rows. The static formatOffsetInfo builds each row's text from a day-offset word, a shift word,
 * the formatted time and a fixed suffix. Callers read the checked list with getOffsetInfos and
 * replace it with setOffsetInfos.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.ODOffsetInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ODOffsetAdapter extends BaseRecyclerAdapter<ODOffsetInfo, ODOffsetAdapter.ViewHolder> {
    /**
     * The checked entries, kept apart from the displayed rows. Set in the constructor and never
     * null.
     */
    private List<ODOffsetInfo> offsetInfos;

    public ODOffsetAdapter(Context context) {
        super(context);
        offsetInfos = new ArrayList<>();
    }
    /**
     * 补卡信息转成文字
     */
    public static String formatOffsetInfo(ODOffsetInfo offsetInfo) {
        // A null entry gives an empty string instead of throwing.
        if (offsetInfo == null)
            return "";
        StringBuilder stringBuilder = new StringBuilder();
        // For example, offset -1 and type 1 give "昨日上班", then the formatted time, then "打卡".
        stringBuilder.append(formatOffsetDay(offsetInfo.offset));
        stringBuilder.append(getShiftText(offsetInfo.type));
        stringBuilder.append(ODDateUtils.formatTimestamp(StringUtils.toLong(offsetInfo.time), ODDateUtils.timeFormat));
        stringBuilder.append("打卡");
        return stringBuilder.toString();
    }
    private static String getShiftText(int type) {
        // Only 1 maps to "上班". Every other value, 0 included, maps to "下班".
        return type == 1 ? "上班" : "下班";
    }
    /**
     * The offsets ±1 and ±2 have their own words. Other nonzero values use the count plus a
     * suffix: 5 gives "5日后" and -3 gives "3日前". Zero gives an empty string, so same-day entries
     * have no prefix.
     */
    private static String formatOffsetDay(int offset) {
        if (offset == -2) {
            return "前日";
        } else if (offset == -1) {
            return "昨日";
        } else if (offset == 1) {
            return "明日";
        } else if (offset == 2) {
            return "后日";
        } else if (offset > 0) {
            return new StringBuilder().append(offset).append("日后").toString();
        } else if (offset < 0) {
            return new StringBuilder().append(Math.abs(offset)).append("日前").toString();
        }
        return "";
    }

    /**
     * 加入一条补卡信息
     */
    public void addOffset(ODOffsetInfo offsetInfo) {
        // A null entry is ignored. There is no duplicate check here; the click handler adds an
        // entry only after isOffsetChecked has returned false.
        if (offsetInfo == null)
            return;
        offsetInfos.add(offsetInfo);
        notifyDataSetChanged();
    }

    public List<ODOffsetInfo> getOffsetInfos() {
        return offsetInfos;
    }

    /**
     * Times are compared after StringUtils.toLong, so two time strings that parse to the same
     * number count as the same entry.
     */
    public boolean isOffsetChecked(String time) {
        if (offsetInfos != null) {
            for (ODOffsetInfo offsetInfo : offsetInfos) {
                if (StringUtils.toLong(offsetInfo.time) == StringUtils.toLong(time))
                    return true;
            }
        }
        return false;
    }

    /**
     * 删除补卡
     */
    public void removeOffset(String time) {
        // If several entries share the time, the last match is removed, and only that one per
        // call. The list is refreshed even when nothing matched.
        ODOffsetInfo targetOffSet = null;
        for (ODOffsetInfo offsetInfo : offsetInfos) {
            if (StringUtils.toLong(offsetInfo.time) == StringUtils.toLong(time)) {
                targetOffSet = offsetInfo;
            }
        }
        if (targetOffSet != null)
            offsetInfos.remove(targetOffSet);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ODOffsetInfo offsetInfo = getItem(position);
        // The icon reflects the checked list, not any per-row flag.
        holder.checkIcon.setImageResource(isOffsetChecked(offsetInfo.time)
                ? R.drawable.od_ic_offset_checked : R.drawable.od_ic_offset_unchecked);
        holder.nameText.setText(formatOffsetInfo(offsetInfo));
        holder.container.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The checked state is tested again at click time, so the toggle follows the
                // current list rather than the state at bind time.
                if (isOffsetChecked(offsetInfo.time))
                    removeOffset(offsetInfo.time);
                else
                    addOffset(offsetInfo);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.od_offset_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 用传入的数据替换补卡列表
     */
    public void setOffsetInfos(List<ODOffsetInfo> offsetInfos) {
        // A null argument keeps the current checked list but still refreshes. A non-null list is
        // copied into the adapter's own list, so later changes to the argument have no effect
        // here.
        if (offsetInfos != null) {
            this.offsetInfos.clear();
            this.offsetInfos.addAll(offsetInfos);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView checkIcon;
        public TextView nameText;
        public LinearLayout container;

        public ViewHolder(View view) {
            super(view);
            checkIcon = view.findViewById(R.id.mCheckIV);
            nameText = view.findViewById(R.id.mNameTV);
            container = view.findViewById(R.id.mLinear);
        }

    }
}
