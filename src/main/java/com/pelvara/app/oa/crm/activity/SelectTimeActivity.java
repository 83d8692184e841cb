/*
 * Lets the user pick a start and end time, each through a TimePickerDialog, and optionally mark
 * the range as empty with a checkbox, then hands the result to a callback when the toolbar confirm
 * item is pressed. A caller first builds the Intent with one of the static getIntent overloads.
 * These put the title and initial times in extras and park the callback in App storage keyed by
 * this class; onCreate reads both back. Times are epoch milliseconds, with 0 meaning unset, and
 * the committed values live in startTime and endTime, which the pickers, the clear action and the
 * empty checkbox all write.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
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

public class SelectTimeActivity extends RootActivity {

    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.select_null_btn)
    CheckBox selectNullBox;
    @BindView(R.id.rlNullLayout)
    RelativeLayout rlNullLayout;

    private static String extraTitle = "title";
    private static String extraStartTime = "start_time";
    private static String extraEndTime = "end_time";
    private static String extraIsShowNull = "is_show_null";
    private static String extraIsSelectNull = "is_select_null";

    /**
     * Committed times in milliseconds, where 0 means no time chosen; only the picker's positive
     * button, its clear action and the empty checkbox change them, while the live preview changes
     * only the text.
     */
    private long startTime;
    private long endTime;
    /**
     * Set on every picker open from the value passed in, so it describes the dialog currently
     * shown; negative and cancel read it to decide what text to restore.
     */
    private boolean hasInitialTime;
    private boolean showNullOption;
    private boolean selectNullInitially;

    private OnTimeSelectedCallback timeSelectedCallback;
    private OnTimeNullSelectedCallback timeNullSelectedCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getIntent().getStringExtra(extraTitle));
        showNullOption = getIntent().getBooleanExtra(extraIsShowNull, false);
        selectNullInitially = getIntent().getBooleanExtra(extraIsSelectNull, false);
        rlNullLayout.setVisibility(showNullOption ? View.VISIBLE : View.GONE);
        startTime = getIntent().getLongExtra(extraStartTime, 0);
        endTime = getIntent().getLongExtra(extraEndTime, 0);
        // The callback does not travel in the Intent; it is whatever the last getIntent call
        // stored, so the Intent must come from getIntent and a later call replaces an earlier
        // one's callback.
        Object callbackData = App.getData(SelectTimeActivity.class);
        if (showNullOption || !(callbackData instanceof OnTimeSelectedCallback)) {
            // The callback type read here depends on is_show_null and on the stored object. The
            // first overload never sets the flag, so its callback is cast to
            // OnTimeSelectedCallback. The second overload with isShowOther false stores an
            // OnTimeNullSelectedCallback, which is read as that type here.
            timeNullSelectedCallback = (OnTimeNullSelectedCallback) callbackData;
        } else {
            timeSelectedCallback = (OnTimeSelectedCallback) callbackData;
        }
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
        if (item.getItemId() == R.id.tv_right) {
            // onCreate assigns just one of the two callbacks, so at most one branch runs; when
            // isValid fails a toast is shown and the screen stays open.
            if (null != timeSelectedCallback && isValid()) {
                timeSelectedCallback.onTimeSelected(startTime, endTime);
                finish();
            }
            if (null != timeNullSelectedCallback && isValid()) {
                timeNullSelectedCallback.onTimeNullSelected(startTime, endTime, selectNullBox.isChecked());
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isValid() {
        // Only an inverted range with a set end is rejected: start 2000 with end 1000 fails, while
        // start 2000 with end 0, or any start of 0, passes, so either side may be left open.
        if ((startTime > endTime) && endTime != 0) {
            Toast.makeText(this, "开始时间不能早于结束时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void initView() {
        // A zero time leaves the field with its layout text instead of formatting the epoch.
        if (startTime != 0) {
            String time = DateUtils.formatTime(String.valueOf(startTime));
            tvStartTime.setText(time);
        }
        if (endTime != 0) {
            String time = DateUtils.formatTime(String.valueOf(endTime));
            tvEndTime.setText(time);
        }
        tvStartTime.setOnClickListener(timeClickListener);
        tvEndTime.setOnClickListener(timeClickListener);
        // Checking the box wipes both times and their text; unchecking restores nothing.
        selectNullBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvStartTime.setText("");
                    tvEndTime.setText("");
                    startTime = 0;
                    endTime = 0;
                }
            }
        });
        // Set after the listener is attached, so an initial is_select_null of true also zeroes any
        // start or end times passed in.
        selectNullBox.setChecked(selectNullInitially);
    }

    private void showTimePicker(final TextView textView, long timeInMillis) {
        final TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        final long initialTime = timeInMillis;
        builder.addFlags(31);
        builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        // Scrolling only previews the value in the field text, though
                        // updateTimeText also unchecks the empty box; startTime and endTime keep
                        // their old values until the positive button.
                        long timeInMillis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                        updateTimeText(textView, timeInMillis);
                    }
                });
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long timeInMillis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                        updateTimeText(textView, timeInMillis);
                        // The field is picked by TextView identity, matching the view that
                        // timeClickListener passed in.
                        if (textView == tvStartTime) {
                            startTime = timeInMillis;
                        } else if (textView == tvEndTime) {
                            endTime = timeInMillis;
                        }
                    }
                });
        builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                    @Override
                    public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long timeInMillis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                        // Negative and cancel never change startTime or endTime. With no initial
                        // time the field is emptied; otherwise it shows the time it had when
                        // opened.
                        if (hasInitialTime) {
                            updateTimeText(textView, initialTime);
                        } else {
                            updateTimeText(textView, 0);
                        }
                    }
                });
        builder.setCancelCallback(new TimePickerDialog.CancelCallback() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                        long timeInMillis = TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
                        if (hasInitialTime) {
                            updateTimeText(textView, initialTime);
                        } else {
                            updateTimeText(textView, 0);
                        }
                    }
                });
        builder.setClearCallback(new TimePickerDialog.ClearCallback() {
            @Override
            public void clear() {
                // Clearing empties the field and zeroes its time but leaves the empty checkbox as
                // it is.
                textView.setText("");
                if (textView == tvStartTime) {
                    startTime = 0;
                } else if (textView == tvEndTime) {
                    endTime = 0;
                }
            }
        });

        // With no time set, the field at once shows the current time and the dialog starts there,
        // but the stored value stays 0 unless the positive button is pressed. Example: opening an
        // empty start field shows the current time, and cancelling empties it again because
        // hasInitialTime is false.
        if (timeInMillis == 0) {
            hasInitialTime = false;
            timeInMillis = System.currentTimeMillis();
            String dateStr = DateUtils.formatTime(String.valueOf(timeInMillis));
            builder.setTime(timeInMillis);
            textView.setText(dateStr);
        } else {
            hasInitialTime = true;
            textView.setText(DateUtils.formatTime(String.valueOf(timeInMillis)));
            builder.setTime(timeInMillis);
        }
        builder.create().show();
    }

    /**
     * Zero empties the text; a real time is formatted and unchecks the empty box, whose listener
     * acts only on checking, so the other field's time is kept.
     */
    private void updateTimeText(TextView textView, long timeInMillis) {
        if (timeInMillis == 0) {
            textView.setText("");
        } else {
            textView.setText(DateUtils.formatTime(String.valueOf(timeInMillis)));
            selectNullBox.setChecked(false);
        }
    }

    /**
     * Opens the picker with the field's committed time, not its displayed text, so a previewed but
     * unconfirmed value is not reused.
     */
    private View.OnClickListener timeClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.tv_start_time) {
                showTimePicker(tvStartTime, startTime);
            } else if (v.getId() == R.id.tv_end_time) {
                showTimePicker(tvEndTime, endTime);
            }
        }
    };

    /**
     * Never sets is_show_null or is_select_null, so both default to false and the empty row stays
     * hidden.
     */
    public static Intent getIntent(Context context, @NonNull String title, long startTime, long endTime, @NonNull OnTimeSelectedCallback callback) {
        Intent intent = new Intent(context, SelectTimeActivity.class);
        intent.putExtra(extraTitle, title);
        intent.putExtra(extraStartTime, startTime);
        intent.putExtra(extraEndTime, endTime);
        App.putData(SelectTimeActivity.class, callback);
        return intent;
    }

    /**
     * isShowOther shows the empty-range row and isSelectOther checks it on open; the callback then
     * receives the box state along with the times.
     */
    public static Intent getIntent(Context context, @NonNull String title, long startTime, long endTime, boolean isShowOther, boolean isSelectOther, @NonNull OnTimeNullSelectedCallback callback) {
        Intent intent = new Intent(context, SelectTimeActivity.class);
        intent.putExtra(extraTitle, title);
        intent.putExtra(extraStartTime, startTime);
        intent.putExtra(extraEndTime, endTime);
        intent.putExtra(extraIsShowNull, isShowOther);
        intent.putExtra(extraIsSelectNull, isSelectOther);
        App.putData(SelectTimeActivity.class, callback);
        return intent;
    }

    public interface OnTimeSelectedCallback {
        void onTimeSelected(long startTime, long endTime);
    }

    public interface OnTimeNullSelectedCallback {
        /**
         * isNull is the empty checkbox's state at confirm; when it is true both times are 0, since
         * any nonzero time reaching a field unchecks the box.
         */
        void onTimeNullSelected(long startTime, long endTime, boolean isNull);
    }
}
