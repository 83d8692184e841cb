/*
 * Lets the user pick a reminder offset from a fixed list and returns it to the caller under the
 * alertTime extra with result code RESULT_ALERT_TIME. The offsets and their labels live in static
 * fields built by initAlertTimes from the current alertType, which onCreate reads from the
 * TYPE_KEY extra. The adapter and the view holders read those static lists directly.
 * getAlertTimeString lets other code turn a stored offset back into its label.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScheduleAlertTimeActivity extends BaseActivity {

    public static int ALERT_OUTDOOR_PLAN_TYPE = 1;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private ScheduleCreateAdapter adapter;
    private long selectedAlertTime;

    /**
     * Insertion-ordered, so the two lists below and the rows follow the put order. Keys are
     * offsets in milliseconds, with negative values for earlier times, 0 for on time and -1 for
     * the schedule_remind_no entry.
     */
    private static Map<Long, String> alertTimeMap;
    private static ArrayList<Long> alertTimeValues;
    private static ArrayList<String> alertTimeTexts;

    private static int alertType;
    public static final int RESULT_ALERT_TIME = 103;
    public static String TYPE_KEY = "alert_type";

    private static void initAlertTimes(Context context) {
        alertTimeMap = new LinkedHashMap<>();
        alertTimeMap.put(-1l, context.getResources().getString(R.string.schedule_remind_no));
        alertTimeMap.put(0l, context.getResources().getString(R.string.schedule_remind_ontime));
        // Each product ends in a long factor, e.g. -15 * 60 * 1000l = -900000 ms. The int part
        // before it stays small, at most -604800 for one week.
        alertTimeMap.put(-5 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_5mins));
        alertTimeMap.put(-15 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_15mins));
        alertTimeMap.put(-30 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_30mins));
        alertTimeMap.put(-60 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_1hours));
        alertTimeMap.put(-120 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_2hours));
        alertTimeMap.put(-24 * 60 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_1days));

        // The outdoor-plan type drops the 2-day and 1-week options. getAlertTimeString looks up
        // in the full table and then restores the one for the current alertType.
        if (alertType != ALERT_OUTDOOR_PLAN_TYPE) {
            alertTimeMap.put(-2 * 24 * 60 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_2days));
            alertTimeMap.put(-7 * 24 * 60 * 60 * 1000l, context.getResources().getString(R.string.schedule_remind_1weeks));
        }

        // These lists are rebuilt on every call, replacing the ones the adapter reads, so index i
        // in both lists matches the i-th map entry.
        alertTimeValues = new ArrayList<>();
        alertTimeTexts = new ArrayList<>();
        for (Map.Entry<Long, String> entry : alertTimeMap.entrySet()) {
            alertTimeValues.add(entry.getKey());
            alertTimeTexts.add(entry.getValue());
        }
    }

    public void initView() {
        initToolbar();
        setTitle("提醒时间");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleCreateAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The result code is 103 rather than RESULT_OK, so callers must match RESULT_ALERT_TIME.
     */
    private void returnSelectedTime() {
        Intent intent = new Intent();
        intent.putExtra("alertTime", selectedAlertTime);
        setResult(RESULT_ALERT_TIME, intent);
        finish();
    }

    /**
     * Swaps alertType to 0 only for the lookup, then rebuilds with the saved type so the static
     * lists an open picker reads keep their filtered form. Example: under the outdoor type, the
     * 2-day offset -172800000 is still found. An offset not in the table gives an empty string.
     */
    public static String getAlertTimeString(Context context, long value) {
        int type = alertType;
        alertType = 0;
        initAlertTimes(context);
        String text = alertTimeMap.get(value);
        alertType = type;
        initAlertTimes(context);
        if (text == null) {
            return "";
        } else {
            return text;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_alert_time);
        ButterKnife.bind(this);

        // A missing extra defaults to -1, so the no-reminder row starts checked. The table must be
        // built before initView, because getItemCount reads its size.
        selectedAlertTime = getIntent().getLongExtra("alertTime", -1);
        alertType = getIntent().getIntExtra(TYPE_KEY, 0);

        initAlertTimes(this);

        initView();
    }

    private class ScheduleCreateAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(getApplicationContext(), R.layout.item_schedule_remind_day, null));
        }

        @Override
        public int getItemCount() {
            return alertTimeMap.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.content)
        TextView textView;
        @BindView(R.id.select_day_btn)
        CheckBox checkBox;
        @BindView(R.id.dividerLine)
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setClickable(true);
        }

        public void bindItem(int position) {
            textView.setText(alertTimeTexts.get(position));
            // selectedAlertTime is a primitive long, so the Long from the list is unboxed and
            // compared by value.
            if (selectedAlertTime == alertTimeValues.get(position)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Selecting a row updates the checks and returns at once; there is no separate
                    // confirm step.
                    selectedAlertTime = alertTimeValues.get(position);

                    adapter.notifyDataSetChanged();

                    returnSelectedTime();
                }
            });
            // The divider is hidden under the last row only.
            if (position == adapter.getItemCount() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }
}
