/*
 * Lets the user pick how often a schedule repeats from a wheel of steps and, for weekly repeats,
 * which weekdays it falls on, then returns the choice to the caller. onCreate reads repeatType,
 * repeatFrequency, repeatFrequencyDetail and startAt from the launching intent, builds the wheel
 * labels, and unpacks the '#'-joined day string into the selectedDays flags. initView then wires
 * up the wheel and, for type 2 only, the weekday list. The wheel listener and the weekday rows
 * write into repeatFrequency and selectedDays, and the toolbar action sends both back through
 * confirmSelection. The static getRepeatFrequencyString turns the same three values into display
 * text and shares the static stepLabels array with the screen.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.adapters.ArrayWheelAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduleRepeatFrequencyActivity extends BaseActivity {

    /**
     * This code is passed to setResult instead of RESULT_OK, so the caller must match this value
     * in onActivityResult.
     */
    public static final int RESULT_REPEAT_FREQUENCY = 0x65;

    /**
     * Holds one flag per weekday in weekNames order; index i stands for day number i + 1 in the
     * detail string.
     */
    private boolean[] selectedDays = new boolean[7];
    private static final String[] weekNames = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * This array is static and is rebuilt by buildStepLabels, so it holds the labels of whichever
     * repeat type was built last, whether by this screen or by getRepeatFrequencyString.
     */
    private static String[] stepLabels;

    @BindView(R.id.repeat_step_wheel)
    AbstractWheel wheel;
    @BindView(R.id.step_content)
    TextView tv_step;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private int repeatType;
    /**
     * This is a 1-based step count; the wheel position is always repeatFrequency - 1.
     */
    private int repeatFrequency;
    private String repeatDetail;
    /**
     * This is the 1-based weekday of the start time; bind locks the row at index startDay - 1.
     */
    private int startDay;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_toolbar_menu_repeat_step, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.repeat_step) {
            confirmSelection();
        }
        // Any other menu item is also reported as handled.
        return true;
    }

    private void confirmSelection() {
        // Only weekly repeats require at least one selected day; for other types an all-false
        // array yields an empty detail string.
        if (repeatType == 2) {
            int totalSelected = 0;
            for (boolean day : selectedDays) {
                if (day)
                    totalSelected++;
            }
            if (totalSelected == 0) {
                App.showToast("请至少选择一天");
                return;
            }
        }
        // Selected weekdays as 1-based indices joined by '#', e.g. "1#3#5"
        repeatDetail = "";
        for (int i = 0; i < selectedDays.length; i++) {
            if (selectedDays[i]) {
                repeatDetail += (i + 1) + "#";
            }
            // The trailing '#' is trimmed after the last day. For example, indices 0, 2 and 4
            // build "1#3#5#", which becomes "1#3#5". With nothing selected, the length check keeps
            // the string empty.
            if (i == selectedDays.length - 1) {
                if (repeatDetail.length() > 1) {
                    repeatDetail = repeatDetail.substring(0, repeatDetail.length() - 1);
                }
            }
        }

        Intent intent = new Intent();
        intent.putExtra("repeatFrequency", repeatFrequency);
        intent.putExtra("repeatFrequencyDetail", repeatDetail);
        setResult(RESULT_REPEAT_FREQUENCY, intent);
        finish();
    }

    /**
     * Fills stepLabels with 30 entries for types 1 and 2 and 12 entries for types 3 and 4; entry i
     * uses the number i + 1. Any other type leaves the previous array in place.
     */
    private static void buildStepLabels(int repeatType) {
        if (repeatType == 1) {
            stepLabels = new String[30];
            for (int i = 0; i < stepLabels.length; i++) {
                stepLabels[i] = "每" + (i + 1) + "天";
            }
        }

        if (repeatType == 2) {
            stepLabels = new String[30];
            for (int i = 0; i < stepLabels.length; i++) {
                stepLabels[i] = "每" + (i + 1) + "周";
            }
        }

        if (repeatType == 3) {
            stepLabels = new String[12];
            for (int i = 0; i < stepLabels.length; i++) {
                stepLabels[i] = "每" + (i + 1) + "月";
            }
        }

        if (repeatType == 4) {
            stepLabels = new String[12];
            for (int i = 0; i < stepLabels.length; i++) {
                stepLabels[i] = "每" + (i + 1) + "年";
            }
        }
    }

    /**
     * Returns an empty string for type 0. Otherwise it returns the label for the 1-based
     * repeatFrequency and, for type 2, appends a space and weekday name for each day number. For
     * example, type 2, frequency 2 and detail "1#3" give the second weekly label followed by
     * weekNames[0] and weekNames[2]. repeatFrequency must lie within the label count for the type.
     */
    public static String getRepeatFrequencyString(int repeatType, int repeatFrequency, String repeatDetail) {

        if (repeatType == 0)
            return "";
        buildStepLabels(repeatType);

        StringBuilder sb = new StringBuilder(stepLabels[repeatFrequency - 1]);
        if (repeatType == 2) {
            // Empty tokens, such as those from a doubled '#', are skipped; each remaining token is
            // a 1-based index into weekNames.
            String[] days = repeatDetail.split("#");
            for (String day : days) {
                if (!TextUtils.isEmpty(day)) {
                    sb.append(" ");
                    sb.append(weekNames[StringUtils.toInt(day) - 1]);
                }
            }
        }

        return sb.toString();
    }

    private void initView() {
        initToolbar();
        setTitle("重复频率");
        // Relies on onCreate having already built stepLabels for this repeatType.
        tv_step.setText(stepLabels[repeatFrequency - 1]);
        // The weekday list is attached only for weekly repeats.
        if (repeatType == 2) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new MultiSelectRecyclerViewAdapter());
        }

        wheel.setViewAdapter(new RepeatStepArrayAdapter(this, stepLabels));
        // 设置默认值
        wheel.setCurrentItem(repeatFrequency - 1);
        // 添加滚动变化监听
        wheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Converts the wheel index back to a 1-based frequency; for example, index 3
                // becomes frequency 4. The value only changes once scrolling stops.
                int current = wheel.getCurrentItem();
                tv_step.setText(stepLabels[current]);
                repeatFrequency = current + 1;
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_repeat_step_layout);
        ButterKnife.bind(this);

        startDay = ScheduleUtil.getDayOfWeekIndex(getIntent().getLongExtra("startAt", 0));
        // When the extras are missing, type and frequency default to 1; a missing detail is null,
        // which TextUtils.isEmpty handles.
        repeatType = getIntent().getIntExtra("repeatType", 1);
        repeatFrequency = getIntent().getIntExtra("repeatFrequency", 1);
        repeatDetail = getIntent().getStringExtra("repeatFrequencyDetail");
        buildStepLabels(repeatType);
        // This local list shadows the field, which is why the field is reached as
        // this.selectedDays below.
        List<Integer> selectedDays = new ArrayList<>();
        if (!TextUtils.isEmpty(repeatDetail)) {
            String[] days = repeatDetail.split("#");
            for (String day : days) {
                if (!TextUtils.isEmpty(day)) {
                    selectedDays.add(StringUtils.toInt(day));
                }
            }
        }

        // For each weekday, the inner loop stops at the first matching number, so flag i ends true
        // exactly when i + 1 is in the list. For example, "2#5" sets indices 1 and 4. With an
        // empty list, every flag stays false.
        for (int i = 0; i < this.selectedDays.length; i++) {
            for (Integer selectedDay : selectedDays) {
                this.selectedDays[i] = (i + 1 == selectedDay) ? true : false;
                if (this.selectedDays[i]) {
                    break;
                }
            }
        }

        initView();
    }

    private class RepeatStepArrayAdapter extends ArrayWheelAdapter<String> {

        public RepeatStepArrayAdapter(Context context, String[] items) {
            super(context, items);
            setTextSize(16);
            setItemResource(R.layout.schedule_repeat_step_item_layout);
            setItemTextResource(R.id.schedule_repeat_step_item_text);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }
    }

    /**
     * Shows one row per weekNames entry; each row reads and toggles the activity's selectedDays.
     */
    public class MultiSelectRecyclerViewAdapter extends RecyclerView.Adapter<MultiSelectRecyclerViewAdapter.ViewHolder> {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = View.inflate(getApplicationContext(), R.layout.item_schedule_repeat_step_week, null);
            return new ViewHolder(item);
        }

        @Override
        public int getItemCount() {
            return weekNames.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            @BindView(R.id.content)
            TextView textView;
            @BindView(R.id.select_week_btn)
            CheckBox checkBox;
            @BindView(R.id.dividerLine)
            View line;

            /**
             * Set by bind so that onClick knows which flag to flip.
             */
            private int position;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setClickable(true);
                ButterKnife.bind(this, itemView);
            }

            @Override
            public void onClick(View v) {
                // The new state is the inverse of the checkbox and is written to both the flag and
                // the checkbox; notifyItemChanged then rebinds the row from selectedDays.
                selectedDays[position] = !checkBox.isChecked();
                checkBox.setChecked(selectedDays[position]);
                notifyItemChanged(position);
            }

            public void bind(int position) {
                this.position = position;
                textView.setText(weekNames[position]);
                checkBox.setFocusable(false);
                checkBox.setChecked(selectedDays[position]);
                // The start day's row gets a disabled checkbox and no click listener from this
                // bind, so it cannot be toggled here; its checked state still comes from
                // selectedDays.
                if (position == startDay - 1) {
                    checkBox.setEnabled(false);
                } else {
                    itemView.setOnClickListener(this);
                }

                // The divider is hidden under the last row only.
                if (position == getItemCount() - 1) {
                    line.setVisibility(View.INVISIBLE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
