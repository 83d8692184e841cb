/*
 * Shows a day's attendance schedule as a two-rows-per-shift list, where even positions are
 * clock-in rows and odd positions are clock-out rows. The constructor flattens the
 * AttendanceTimeInfo list into four parallel lists: planned value, punch time, planned day label
 * and punch day label. Each list gets two entries per shift, so one row position indexes all four
 * directly. onBindViewHolder first checks the rest-day and unscheduled flags and shows a
 * placeholder if either is set. Otherwise it renders the planned value and the punch for that
 * position. With no shift data, getItemCount still reports two rows.
 */
package com.pelvara.app.oa.attendance.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.model.AttendanceTimeInfo;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 上班时间显示
 */
public class ArrangementAdapter extends RecyclerView.Adapter<ArrangementAdapter.ArrangementViewHolder> {
    private Activity activity;
    private boolean isRestDay;//是否今日休息
    private boolean isUnscheduled;
    /**
     * Holds either hours_standard or start/stop values depending on the shift kind, so entries are
     * read only through toString when binding.
     */
    private List<Object> timeValues = new ArrayList<>();//计划时间(自由班次为标准工时)
    private List<Long> punchTimes = new ArrayList<>();//实际打卡时间
    private List<String> dayLabels = new ArrayList<>();//计划时间天的标注(次日)
    private List<String> punchDayLabels = new ArrayList<>();//实际打卡时间天的标注(次日)
    private List<AttendanceTimeInfo> timeInfos;//排班数据信息
    private boolean showPunchTime;//是否显示打卡时间

    public ArrangementAdapter(Activity activity, List<AttendanceTimeInfo> timeInfos, boolean isrest, boolean
            isUnscheduled, boolean showPunch) {
        this.activity = activity;
        isRestDay = isrest;
        this.isUnscheduled = isUnscheduled;
        this.timeInfos = timeInfos;
        showPunchTime = showPunch;
        rebuildData(timeInfos);
    }

    /**
     * Clears all four lists, then fills them in shift order so shift i owns entries 2i and 2i+1.
     * For example, two shifts give four entries per list, and position 3 is the second shift's
     * stop.
     */
    private void rebuildData(List<AttendanceTimeInfo> mTimeInfos) {
        timeValues.clear();
        punchTimes.clear();
        dayLabels.clear();
        punchDayLabels.clear();
        if (mTimeInfos != null && mTimeInfos.size() > 0) {
            for (int i = 0; i < mTimeInfos.size(); i++) {
                AttendanceTimeInfo timeInfo = mTimeInfos.get(i);
                // An elastic shift has no fixed start or stop, so its standard hours fill both
                // rows to keep the two-entries-per-shift layout.
                if (timeInfo.isElastic()) {//自由班次
                    timeValues.add(timeInfo.hours_standard);
                    timeValues.add(timeInfo.hours_standard);
                } else {
                    timeValues.add(timeInfo.start);
                    timeValues.add(timeInfo.stop);
                }
            }

            for (int i = 0; i < mTimeInfos.size(); i++) {
                AttendanceTimeInfo timeInfo = mTimeInfos.get(i);
                List<String> interval_type = timeInfo.interval_type;
                punchTimes.add(timeInfo.start_punch);//上班打卡时间
                punchTimes.add(timeInfo.stop_punch);//下班打卡时间

                // Entries 1 and 6 of interval_type give the planned start and stop day offsets,
                // and entries 8 and 9 give the punch ones. Each label is always added, empty when
                // the list is too short, so both lists stay aligned with the rows.
                dayLabels.add(interval_type.size() > 1 ? toDayLabel(interval_type.get(1)) : "");
                dayLabels.add(interval_type.size() > 6 ? toDayLabel(interval_type.get(6)) : "");
                //实际打卡天的标注时间
                punchDayLabels.add(interval_type.size() > 8 ? toDayLabel(interval_type.get(8)) : "");
                punchDayLabels.add(interval_type.size() > 9 ? toDayLabel(interval_type.get(9)) : "");
            }
        }
    }

    /**
     * Maps a day-offset string to its label, for example "1" to 次日. Any other value, including
     * "0", yields an empty string, so the time gets no prefix.
     */
    public static String toDayLabel(String mDay) {
        switch (mDay) {
            case "-2":
                return "前日";
            case "-1":
                return "昨日";
            case "1":
                return "次日";
            case "2":
                return "后日";
            default:
                return "";
        }
    }

    public static class ArrangementViewHolder extends RecyclerView.ViewHolder {
        public TextView workTimeView, signTimeView, labelView, messageView;
        /**
         * Captured when the holder is created, so each bind can undo the smaller text and visible
         * message a duration row applies to a recycled holder.
         */
        private final float defaultTextSize;
        private final int defaultMessageVisibility;

        public ArrangementViewHolder(View itemView) {
            super(itemView);
            workTimeView = itemView.findViewById(R.id.mWorkTime);
            signTimeView = itemView.findViewById(R.id.mWorkSignTime);
            labelView = itemView.findViewById(R.id.lable1);
            messageView = itemView.findViewById(R.id.mes);
            defaultTextSize = workTimeView.getTextSize();
            defaultMessageVisibility = messageView.getVisibility();
        }
    }

    @Override
    public void onBindViewHolder(ArrangementViewHolder holder, int position) {
        // Reset first because this holder may previously have shown a duration row. getTextSize
        // returns pixels, hence the PX unit when restoring.
        holder.messageView.setVisibility(holder.defaultMessageVisibility);
        holder.workTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
        if (position % 2 == 0) {
            holder.labelView.setText("上班时间");
        } else {
            holder.labelView.setText("下班时间");
        }

        // The rest-day flag wins over the unscheduled flag, and both return before any schedule
        // list is read, so these placeholders need no data.
        if (isRestDay) {
            holder.workTimeView.setText("休息日");
            holder.signTimeView.setText("--:--");
            return;
        } else if (isUnscheduled) {
            holder.workTimeView.setText("未排班");
            holder.signTimeView.setText("--:--");
            return;
        }

        if (timeValues != null && timeValues.size() > 0) {
            // A value whose text contains "-1" shows the placeholder. Text containing 分 or 小时 is
            // treated as a duration and shown as-is at 12sp with the message view revealed.
            // Anything else is formatted as a time.
            if (timeValues.get(position).toString().contains("-1")) {
                holder.workTimeView.setText("--:--");
            } else if (timeValues.get(position).toString().contains("分") || timeValues.get(position).toString().contains("小时")) {
                holder.messageView.setVisibility(View.VISIBLE);
                holder.workTimeView.setTextSize(12);
                holder.workTimeView.setText("" + timeValues.get(position));
            } else {
                String time = "";
                if (!TextUtils.isEmpty(timeValues.get(position).toString())) {
                    time = DateUtils.formatTime(timeValues.get(position).toString());
                } else {
                    time = "--:--";
                }
                // The day label goes before the time. For example, 次日 plus the formatted stop time
                // marks a shift ending the next day. An empty planned value still gets its label
                // before "--:--".
                holder.workTimeView.setText(dayLabels.get(position) + time);
            }
        }

        if (punchTimes != null && punchTimes.size() > 0) {
            if (punchTimes.get(position).toString().contains("-1")) {
                holder.signTimeView.setText("--:--");
            } else {
                Long time = punchTimes.get(position);
                String text = "";
                // With showPunchTime off, only 已打卡 is shown for a punch and never the time itself.
                if (!showPunchTime) {
                    text = (time == null || time == 0) ? "--:--" : "已打卡";
                    holder.signTimeView.setText(text);
                } else {
                    // A null or zero timestamp counts as no punch.
                    text = (time == null || time == 0) ? "--:--" : DateUtils.formatTime(time);
                    // Adds the punch day label, such as 次日, in front of the formatted punch time
                    // when one exists for this row.
                    if (position < punchDayLabels.size()) {
                        text = punchDayLabels.get(position) + text;
                    }
                    holder.signTimeView.setText(text);
                }
            }
        }
    }

    @Override
    public ArrangementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.attendence_item, parent, false);
        return new ArrangementViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // With shift data the count is twice the shift count. Without it, two rows are reported so
        // the rest-day or unscheduled placeholders still show a clock-in and a clock-out row.
        if (timeInfos != null && timeInfos.size() > 0) {
            return timeValues.size();
        } else {
            return 2;
        }
    }
}
