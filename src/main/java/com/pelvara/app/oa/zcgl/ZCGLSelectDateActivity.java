package com.pelvara.app.oa.zcgl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;

/**
 * Desc:    起止时间选择
 */
public class ZCGLSelectDateActivity extends RootActivity {

    /**
     * These are the keys shared by getIntent, which writes the extras, and onCreate, which reads
     * them.
     */
    private static String EXTRA_TITLE = "title";
    private static String EXTRA_START_TIME = "start_time";
    private static String EXTRA_END_TIME = "end_time";

    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;

    /**
     * A value of 0 means no date. setDateText shows 0 as empty text, and isTimeRangeValid skips
     * its check when endTime is 0.
     */
    private long startTime;
    private long endTime;
    /**
     * showDatePicker sets this each time a dialog opens: true when the tapped field already held a
     * non-zero value. The negative and cancel callbacks use it to choose between showing the
     * dialed date and blanking the field.
     */
    private boolean hasInitialTime;
    private OnTimeSelectedCallback callback;

    /**
     * Both date fields share this one listener. It branches on the view id and passes that field's
     * stored value as the dialog's starting time.
     */
    private View.OnClickListener timeClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.tv_start_time) {
                showDatePicker(tvStartTime, startTime);
            } else if (v.getId() == R.id.tv_end_time) {
                showDatePicker(tvEndTime, endTime);
            }
        }
    };

    /**
     * Fires while the dial moves. It shows the dialed day, with hour, minute and second forced to
     * 0, but stores nothing, so scrolling alone never changes the result.
     */
    private void onSingleDatePicked(final TextView textView, int year, int month, int dayOfMonth,
                                    int hourOfDay, int minute, int second, int intervalMinute) {
        long timeInMillis = TimePickerDialog.toTimeInMillis(year, month, dayOfMonth, 0, 0, 0);
        setDateText(textView, timeInMillis);
    }


    /**
     * The positive button is the only picker path that stores the value. Because the time-of-day
     * parts are passed as 0, the stored value is the start of the chosen day as computed by
     * toTimeInMillis.
     */
    private void onRangeDatePicked(final TextView textView,
                                   View view, int year, int month, int dayOfMonth,
                                   int hourOfDay, int minute, int second, int intervalMinute) {
        final long timeInMillis = TimePickerDialog.toTimeInMillis(year, month, dayOfMonth, 0, 0, 0);
        setDateText(textView, timeInMillis);
        if (textView == tvStartTime) {
            startTime = timeInMillis;
        } else if (textView == tvEndTime) {
            endTime = timeInMillis;
        }
    }


    /**
     * The negative button leaves startTime and endTime unchanged. Example: the field was unset (0)
     * when the dialog opened and the user scrolls and then presses negative; hasInitialTime is
     * false, so the text is blanked and the value stays 0.
     */
    private void onDatePickedWithInitial(final TextView textView,
                                         View view, int year, int month, int dayOfMonth,
                                         int hourOfDay, int minute, int second, int intervalMinute) {
        final long timeInMillis = TimePickerDialog.toTimeInMillis(year, month, dayOfMonth, 0, 0, 0);
        if (hasInitialTime) {
            setDateText(textView, timeInMillis);
        } else {
            setDateText(textView, 0);
        }
    }

    /**
     * Dismissing the dialog follows the same rule as the negative button: the text shows the
     * dialed date only if the field had a value when the dialog opened, and the stored value is
     * untouched.
     */
    private void onDatePickerDismissed(TextView textView,
                                       final DialogInterface dialog, int year, int month, int dayOfMonth,
                                       int hourOfDay, int minute, int second, int intervalMinute) {
        final long timeInMillis = TimePickerDialog.toTimeInMillis(year, month, dayOfMonth, 0, 0, 0);
        if (hasInitialTime) {
            setDateText(textView, timeInMillis);
        } else {
            setDateText(textView, 0);
        }
    }

    /**
     * Resetting to 0 puts the field back in the unset state, which the range check and the
     * callback treat as no date.
     */
    private void clearDate(TextView textView) {
        textView.setText("");

        if (textView == tvStartTime) {
            startTime = 0;
        } else if (textView == tvEndTime) {
            endTime = 0;
        }
    }

    /**
     * The dialog writes text into the field as soon as it opens. For an unset field that text is
     * today's date while the stored value stays 0 until positive is pressed; negative or cancel
     * then blanks it again.
     */
    private void showDatePicker(TextView textView, long initialTimeInMillis) {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);

        builder.addFlags(7);
        builder.setDateChangedCallback((year, month, dayOfMonth, hourOfDay, minute, second, intervalMinute) ->
                ZCGLSelectDateActivity.this.onSingleDatePicked(
                        textView, year, month, dayOfMonth, hourOfDay, minute, second, intervalMinute));
        builder.setPositiveCallback((view, year, month, dayOfMonth, hourOfDay, minute, second, intervalMinute) -> ZCGLSelectDateActivity.this.onRangeDatePicked(
                textView, view, year, month, dayOfMonth, hourOfDay, minute, second, intervalMinute));
        builder.setNegativeCallback((view, year, month, dayOfMonth, hourOfDay, minute, second, intervalMinute) -> ZCGLSelectDateActivity.this.onDatePickedWithInitial(
                textView, view, year, month, dayOfMonth, hourOfDay, minute, second, intervalMinute));
        builder.setCancelCallback((dialog, year, month, dayOfMonth, hourOfDay, minute, second, intervalMinute) ->
                ZCGLSelectDateActivity.this.onDatePickerDismissed(textView,
                        dialog, year, month, dayOfMonth, hourOfDay, minute, second, intervalMinute));
        builder.setClearCallback(() -> {
            ZCGLSelectDateActivity.this.clearDate(textView);
        });

        // With no stored value, the dialog starts at the current time. hasInitialTime records
        // which case applied, for the callbacks that run later.
        if (initialTimeInMillis == 0) {
            this.hasInitialTime = false;
            long now = System.currentTimeMillis();
            String timeString = DateUtils.formatDate(String.valueOf(now));
            builder.setTime(now);
            textView.setText(timeString);
        } else {
            this.hasInitialTime = true;
            String timeString = DateUtils.formatDate(String.valueOf(initialTimeInMillis));
            textView.setText(timeString);
            builder.setTime(initialTimeInMillis);
        }

        TimePickerDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Turns the 0 = unset rule into empty text. Any other value is formatted with
     * DateUtils.formatDate.
     */
    private void setDateText(TextView text, long time) {
        if (time == 0) {
            text.setText("");
        } else {
            text.setText(DateUtils.formatDate(String.valueOf(time)));
        }
    }

    /**
     * Returns false only when both values are set and start is after end. Example: start 2000, end
     * 1000 shows the toast and returns false; start 2000, end 0 returns true; start 0, end 1000
     * returns true.
     */
    private boolean isTimeRangeValid() {
        if (startTime > endTime && endTime != 0) {
            Toast.makeText(this, "开始时间不能早于结束时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The callback does not travel in the Intent. It is parked through App.putData under this
     * class, and onCreate reads it back; the Intent carries only the title and the two times.
     */
    public static Intent getIntent(Context context, @NonNull String title, long startTime, long endTime,
                                   @NonNull OnTimeSelectedCallback callback) {
        Intent intent = new Intent(context, ZCGLSelectDateActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_START_TIME, startTime);
        intent.putExtra(EXTRA_END_TIME, endTime);
        App.putData(ZCGLSelectDateActivity.class, callback);
        return intent;
    }

    /**
     * Only non-zero start values are shown here, so a 0 extra leaves its field as the layout
     * defines it.
     */
    private void initView() {
        if (startTime != 0) {
            String timeString = DateUtils.formatDate(String.valueOf(startTime));
            tvStartTime.setText(timeString);
        }

        if (endTime != 0) {
            String timeString = DateUtils.formatDate(String.valueOf(endTime));
            tvEndTime.setText(timeString);
        }

        tvStartTime.setOnClickListener(timeClickListener);
        tvEndTime.setOnClickListener(timeClickListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_select_time);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // A missing extra defaults to 0, meaning unset.
        startTime = getIntent().getLongExtra(EXTRA_START_TIME, 0);
        endTime = getIntent().getLongExtra(EXTRA_END_TIME, 0);

        // If no callback is found, pressing confirm does nothing and the screen stays open.
        callback = (OnTimeSelectedCallback) App.getData(ZCGLSelectDateActivity.class);
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        menu.findItem(R.id.tv_right).setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tv_right:
                // When the callback is missing or the range fails, the screen stays open. On
                // success the result is delivered before finish(). The super call runs in every
                // case.
                if (callback != null && isTimeRangeValid()) {
                    callback.onTimeSelected(startTime, endTime);
                    finish();
                }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives both values, each 0 when the user left that date unset.
     */
    public interface OnTimeSelectedCallback {
        void onTimeSelected(long startTime, long endTime);
    }
}
