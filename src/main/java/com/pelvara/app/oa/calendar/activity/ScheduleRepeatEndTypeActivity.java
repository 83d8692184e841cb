/*
 * Lets the user choose how a repeating schedule ends: never, on a chosen date, or after 1 to 100
 * occurrences. The choice is packed into one long, repeatEnd, which is read from the "repeatEnd"
 * extra and returned under result code 102 when the toolbar end_type item is tapped. In that value
 * 0 means never, 1 to 100 is a count, and any other value is a day-start timestamp. onCreate
 * unpacks the value into endType and either repeatCount or endTime. The three option rows, the
 * count wheel and the time picker each rewrite repeatEnd directly. Static helpers let other
 * screens format each kind of value.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.adapters.ArrayWheelAdapter;
import com.pelvara.lib.statistic.PelvaraAgent;

public class ScheduleRepeatEndTypeActivity extends BaseActivity {

    public static final int RESULT_REPEAT_END_TYPE = 102;
    private long repeatEnd;//  0：永不结束   1-100：指定次数   其它：指定日期时间戳
    @BindView(R.id.type_time)
    TextView tv_Time;
    @BindView(R.id.type_nums)
    TextView tv_nums;

    @BindView(R.id.checkbox_forever)
    CheckBox cb_forever;
    @BindView(R.id.checkbox_time)
    CheckBox cb_time;
    @BindView(R.id.checkbox_nums)
    CheckBox cb_nums;

    @BindView(R.id.repeat_step_wheel)
    AbstractWheel wheel;
    private long startAt;
    /**
     * 重复结束类型选项: 0：永不结束 ；1：自定义选择时间；2：指定次数
     */
    private int endType;
    private long endTime;
    private int repeatCount = 1;
    private TimePickerDialog.Builder timePickerBuilder;

    private void showEndTime(long timeInMillis) {
        tv_Time.setText(ScheduleUtil.formatFullDate(timeInMillis, false));
        // The stored end is cut to the start of its day, so any time picked on a given day encodes
        // the same value. A real date timestamp is far above 100, so it is never mistaken for a
        // count.
        repeatEnd = ScheduleUtil.startOfDay(timeInMillis);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_repeat_end_type_layout);
        ButterKnife.bind(this);

        repeatEnd = getIntent().getLongExtra("repeatEnd", 0);
        startAt = getIntent().getLongExtra("startAt", 0);

        // For example, 5 unpacks as a count of 5 and 0 as never. Any other value, including a
        // negative one, is treated as a date.
        if (repeatEnd == 0) {
            endType = 0;
        } else if (repeatEnd > 0 && repeatEnd <= 100) {
            endType = 2;
            repeatCount = (int) repeatEnd;
        } else {
            endType = 1;
            endTime = repeatEnd;
        }

        // Builds the shared labels before initView hands them to the wheel adapter.
        fillRepeatCountLabels();
        initView();
    }


    /**
     * Static, so it is shared by all instances and the static helpers, and rebuilt on every fill.
     */
    private static String[] repeatCountLabels;

    private void returnRepeatEnd() {
        Intent intent = new Intent();
        intent.putExtra("repeatEnd", repeatEnd);
        // Uses the custom code 102 instead of RESULT_OK, so the caller must check for that code.
        setResult(RESULT_REPEAT_END_TYPE, intent);
        finish();
    }

    private static void fillRepeatCountLabels() {
        repeatCountLabels = new String[100];
        for (int i = 0; i < repeatCountLabels.length; i++) {
            // Index i holds the label for count i + 1, so index 0 is "1次" and index 99 is "100次".
            repeatCountLabels[i] = i + 1 + "次";
        }
    }


    public static String getRepeatEndTimeString(long repeatEnd) {
        return ScheduleUtil.formatFullDate(repeatEnd, false);
    }

    public static String getRepeatForeverString(Context context) {
        return context.getResources().getString(R.string.schedule_never_end);
    }

    public static String getRepeatMaxNumsString(int repeatCount) {
        fillRepeatCountLabels();
        // repeatCount must be between 1 and 100. A value of 0 or 101 goes outside the array and
        // throws ArrayIndexOutOfBoundsException.
        return repeatCountLabels[repeatCount - 1];
    }

    private void initView() {
        initToolbar();
        setTitle("重复结束条件");

        if (endType == 0) {
            cb_forever.setChecked(true);
        }

        if (endType == 2) {
            cb_nums.setChecked(true);
            tv_nums.setText(getRepeatMaxNumsString(repeatCount));
        }

        if (endType == 1) {
            cb_time.setChecked(true);
            tv_Time.setText(ScheduleUtil.formatFullDate(endTime, false));
        }

        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(7);

        builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
            @Override
            public void onDateSet(int year, int month, int day, int hourOfDay, int minute,
                                  int milliSeconds, int amOrPm) {
                // Every date change in the picker updates the label and repeatEnd at once. The
                // positive button applies the same final value again.
                final long timeInMillis = TimePickerDialog.toTimeInMillis(year, month, day, hourOfDay, minute, milliSeconds);
                showEndTime(timeInMillis);
            }
        });

        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int year, int month, int day,
                                int hourOfDay, int minute, int milliSeconds, int amOrPm) {
                final long timeInMillis = TimePickerDialog.toTimeInMillis(year, month, day, hourOfDay, minute, milliSeconds);
                showEndTime(timeInMillis);
            }
        });

        timePickerBuilder = builder;


        wheel.setViewAdapter(new EndTypeArrayAdapter(this, repeatCountLabels));
        // The wheel starts on the current count. With a count of 1 it opens at index 0.
        wheel.setCurrentItem(repeatCount-1);
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                int currentItem = wheel.getCurrentItem();
                // The wheel index is zero-based, so index 4 gives a count of 5. The count is kept
                // so that returning to the count row restores it.
                repeatEnd = currentItem + 1;
                repeatCount = (int) repeatEnd;
                tv_nums.setText(repeatCountLabels[currentItem]);
            }

        });
    }

    private class EndTypeArrayAdapter extends ArrayWheelAdapter<String> {
        // Constructors
        public EndTypeArrayAdapter(Context context, String[] items) {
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
     * Resets only the UI state. Each caller sets repeatEnd afterwards.
     */
    public void clearStatus() {
        wheel.setVisibility(View.GONE);
        cb_forever.setChecked(false);
        cb_time.setChecked(false);
        cb_nums.setChecked(false);

        tv_Time.setText("");
        tv_nums.setText("");

    }

    @OnClick(R.id.layout_forever)
    public void clickLayoutForever() {
        clearStatus();
        repeatEnd = 0;
        cb_forever.setChecked(true);
        PelvaraAgent.trackEvent("M10543");
    }

    @OnClick(R.id.layout_time)
    public void clickLayoutTime() {
        clearStatus();
        cb_time.setChecked(true);

        // endTime is set only in onCreate from an incoming date. The picker therefore starts from
        // that date, or from the schedule start if there is none, and not from a date picked
        // earlier on this screen.
        if (endTime == 0) {
            timePickerBuilder.setTime(startAt);
            // repeatEnd is set before the picker is shown, so dismissing the picker still leaves a
            // valid date end.
            showEndTime(startAt);
        } else {
            timePickerBuilder.setTime(endTime);
            showEndTime(endTime);
        }
        timePickerBuilder.create().show();
        PelvaraAgent.trackEvent("M10544");

    }

    @OnClick(R.id.layout_nums)
    public void clickLayoutNums() {
        clearStatus();
        // Restores the last count chosen on the wheel, or the incoming count, which defaults to 1.
        repeatEnd = repeatCount;
        cb_nums.setChecked(true);
        tv_nums.setText(getRepeatMaxNumsString(repeatCount));
        wheel.setVisibility(View.VISIBLE);
        PelvaraAgent.trackEvent("M10545");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_toolbar_menu_end_type, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so any selection counts as handled once super has run.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.end_type) {
            returnRepeatEnd();
        }
        return true;
    }
}
