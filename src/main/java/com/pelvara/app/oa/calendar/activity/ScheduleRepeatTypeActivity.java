/*
 * Shows the five repeat options as a single-choice list and returns the chosen type to the caller
 * as soon as a row is tapped. onCreate reads the current repeatType from the intent, and initView
 * maps it to a row index and hands that index to the adapter. Each row's click stores its index in
 * selectedType, returns the matching value through finishWithResult, and records a tracking event.
 * selectedType is an index into the parallel label and value arrays, not the type value itself.
 */
package com.pelvara.app.oa.calendar.activity;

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
import com.pelvara.lib.statistic.PelvaraAgent;

public class ScheduleRepeatTypeActivity extends BaseActivity {

    /**
     * This code is passed to setResult instead of RESULT_OK, so callers must match this value.
     */
    public static final int RESULT_REPEAT_TYPE = 0x64;

    private static final String[] repeatTypeLabels = new String[]{"永不", "每天", "每周", "每月", "每年"};
    /**
     * Runs parallel to repeatTypeLabels, with index i holding the value for row i; here each value
     * equals its index.
     */
    private static final int[] repeatTypeValues = new int[]{0, 1, 2, 3, 4};

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private ScheduleCreateAdapter adapter;
    private int repeatType;
    private int selectedType;

    /**
     * Uses a linear search; any unknown value falls back to index 0, the first option.
     */
    private int indexOfValue(int value) {
        for (int i = 0; i < repeatTypeValues.length; i++) {
            if (repeatTypeValues[i] == value) {
                return i;
            }
        }
        return 0;
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // Maps the selected row index back to its repeat type value.
        intent.putExtra("repeatType", repeatTypeValues[selectedType]);
        setResult(RESULT_REPEAT_TYPE, intent);
        finish();
    }

    /**
     * Position 0 sends no event; positions 1 to 4 each send their own event.
     */
    private void trackClick(int position) {
        if (position == 1) {
            PelvaraAgent.trackEvent("M10538");
        }
        if (position == 2) {
            PelvaraAgent.trackEvent("M10539");
        }
        if (position == 3) {
            PelvaraAgent.trackEvent("M10540");
        }
        if (position == 4) {
            PelvaraAgent.trackEvent("M10541");
        }
    }

    /**
     * Any value outside 0 to 4 yields an empty string.
     */
    public static String getRepeatTypeString(int repeatType) {
        switch (repeatType) {
            case 0:
                return repeatTypeLabels[0];
            case 1:
                return repeatTypeLabels[1];
            case 2:
                return repeatTypeLabels[2];
            case 3:
                return repeatTypeLabels[3];
            case 4:
                return repeatTypeLabels[4];
            default:
                return "";
        }
    }

    public void initView() {
        initToolbar();
        setTitle("重复");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleCreateAdapter();
        // Preselects the row whose value matches the incoming type; for example, type 3 checks the
        // fourth row.
        adapter.setSelectedType(indexOfValue(repeatType));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_repeat_layout);
        ButterKnife.bind(this);

        // Defaults to 0, the first option, when the extra is missing.
        repeatType = getIntent().getIntExtra("repeatType", 0);
        initView();
    }

    private class ScheduleCreateAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = View.inflate(getApplicationContext(), R.layout.item_schedule_remind_day, null);
            return new ViewHolder(item);
        }

        /**
         * Redraws every row so that only the new index shows as checked.
         */
        public void setSelectedType(int position) {
            selectedType = position;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return repeatTypeLabels.length;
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

        /**
         * The position is final so that the click listener below can capture it.
         */
        public void bind(final int position) {
            textView.setText(repeatTypeLabels[position]);
            // At most one row is checked, the one whose index equals selectedType.
            checkBox.setChecked(position == selectedType);
            itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The result is set and finish is requested before tracking; the tracking call
                    // still runs because finish only schedules the activity to close.
                    selectedType = position;
                    adapter.notifyDataSetChanged();
                    finishWithResult();
                    trackClick(position);
                }
            });
            // The divider is removed under the last row.
            if (position == adapter.getItemCount() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }
}
