/*
 * Shows one editable start/end time range for a leave request as a row view. Times snap to
 * half-day boundaries when the type is "day" and to half-hour boundaries otherwise. Tapping either
 * time opens one shared TimePickerDialog, whose confirm callback does four things: it writes the
 * chosen value, pushes the other endpoint so start stays before end, recomputes the displayed
 * duration and notifies the OnTimeChangeListener. getData pairs the current times with the row
 * index, and the delete callback receives that result.
 */
package com.pelvara.app.oa.approval.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.CustomDateModel;
import com.pelvara.app.oa.approval.model.TimeValuePair;
import com.pelvara.app.oa.approval.toolbox.VacationConfig;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;

public class TimeGroupItemView extends FrameLayout implements View.OnClickListener {

    /**
     * Flags for formatTimeValue: a start is rounded down to a half-hour boundary, an end is
     * rounded up.
     */
    private static final int FLAG_STATR = 0;
    private static final int FLAG_END = 1;

    /**
     * Pairs a time range with its row index; equals and hashCode use only the index, so two
     * wrappers for the same row compare equal even when their times differ.
     */
    public static class TimeValuePairWrapper {
        public int index;
        public TimeValuePair pair;

        public TimeValuePairWrapper(int index, TimeValuePair pair) {
            this.index = index;
            this.pair = pair;
        }

        /**
         * Any type other than "day", including null, is measured in hours.
         */
        public double calTimePeriodByType(String type) {
            return "day".equals(type) ? pair.calDayTimePeriod() : pair.calHourTimePeriod();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            TimeValuePairWrapper that = (TimeValuePairWrapper) o;
            return index == that.index;
        }

        @Override
        public int hashCode() {
            return index;
        }
    }

    /**
     * Last duration computed by calDayTimePeriod or calHourTimePeriod, in days or hours;
     * getTotalTime returns it, so it stays 0 until a period has been computed.
     */
    private double mTotalTime;
    private Context mContext;
    private View mDeleteView;
    private TextView mTimeUnitView;
    private TextView mTotalTimeView;
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    private LayoutInflater mInflater;
    private String mType;
    private String mStartLabel;
    private String mEndLable;
    private boolean mIsEdit = true;
    private boolean mDeletable = true;

    private OnTimeChangeListener mListener;
    private int mIndex;

    /**
     * Both endpoints are epoch milliseconds; 0 means not yet set, as in a view built from XML.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * One dialog serves both endpoints; it is nulled on dismiss so the next tap builds a new one
     * seeded from the current values.
     */
    private TimePickerDialog mDialog;
    /**
     * Written by onClick and read by the dialog's confirm callback to decide which endpoint
     * changed.
     */
    private boolean isStartTime;
    //修改开始时间/结束时间的时候，与之联动的另外一个时间初始值
    private long mLinkageTime = 0;
    private VacationConfig config;

    public void setVacationConfig(VacationConfig config) {
        this.config = config;
    }

    /**
     * Returns false whenever no config has been set; the end time is passed before the start time.
     */
    public boolean checkLength() {
        return config != null && config.isDurationOverLimit(mEndTime, mStartTime);
    }

    /**
     * Inflation constructor: mType, labels and listener stay null and no times are set, so the
     * text fields start empty and the hour rules apply.
     */
    public TimeGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    public TimeGroupItemView(Context context, OnTimeChangeListener listener, String type, String start_hint, String end_hint, int index, boolean isEdit, boolean isDeletable) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mType = type;
        mIndex = index;
        mStartLabel = start_hint;
        mEndLable = end_hint;
        mListener = listener;
        mIsEdit = isEdit;
        mDeletable = isDeletable;
        // initView must run after the fields above are assigned, since it reads mIsEdit,
        // mDeletable and both labels.
        initView();
        // A new day row starts and ends on the current half day, giving zero length; an hour row
        // spans the current half hour, e.g. 09:17 gives 09:00 to 09:30.
        if ("day".equals(mType)) {
            TimeValuePair pair = new TimeValuePair(currentTime(), currentTime());
            setData(pair);
        } else {
            TimeValuePair pair = new TimeValuePair(currentTime(), currentTime() + 30 * 60 * 1000L);
            setData(pair);
        }
    }

    public TimeGroupItemView(Context context, TimeValuePair pair, OnTimeChangeListener listener, String type, String start_hint, String end_hint, int index, boolean isEdit, boolean isDeletable) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mType = type;
        mIndex = index;
        mStartLabel = start_hint;
        mEndLable = end_hint;
        mListener = listener;
        mIsEdit = isEdit;
        mDeletable = isDeletable;
        initView();
        setData(pair);
    }

    public interface OnTimeChangeListener {
        public void onTimeChanged();

        public void onDelete(TimeValuePairWrapper trimValuePair);

    }

    /**
     * The layout is inflated without a parent and then added as this view's only child. Read-only
     * rows lose the picker drawables and get selectable text instead of click handlers. A
     * non-deletable row hides the delete button but keeps its space.
     */
    private void initView() {
        View convertView = mInflater.inflate(R.layout.timegroup_item_top_layout, null);
        mTimeUnitView = convertView.findViewById(R.id.time_unit);
        mTotalTimeView = convertView.findViewById(R.id.total_time);
        mStartTimeView = convertView.findViewById(R.id.start_time);
        mEndTimeView = convertView.findViewById(R.id.end_time);
        mDeleteView = convertView.findViewById(R.id.delete);

        if (!mIsEdit) {
            mStartTimeView.setCompoundDrawables(null, null, null, null);
            mEndTimeView.setCompoundDrawables(null, null, null, null);
        }

        ((TextView) convertView.findViewById(R.id.title)).setText(R.string.vacatetime);
        if (mStartLabel != null) {
            ((TextView) convertView.findViewById(R.id.start_title)).setText(mStartLabel);
            mStartTimeView.setHint(String.format(mContext.getString(R.string.start_end_time_hint), mStartLabel));
        }
        if (mEndLable != null) {
            ((TextView) convertView.findViewById(R.id.end_title)).setText(mEndLable);
            mEndTimeView.setHint(String.format(mContext.getString(R.string.start_end_time_hint), mEndLable));
        }

        if (mIsEdit) {
            convertView.findViewById(R.id.starttime_layout).setOnClickListener(this);
            convertView.findViewById(R.id.endtime_layout).setOnClickListener(this);
        } else {
            mEndTimeView.setTextIsSelectable(true);
            mStartTimeView.setTextIsSelectable(true);
        }
        if (mDeletable) {
            mDeleteView.setOnClickListener(this);
        } else {
            mDeleteView.setVisibility(INVISIBLE);
        }
        addView(convertView);
    }

    /**
     * Also stores the result in mTotalTime. Example: midnight to noon the next day is 36 hours,
     * i.e. 3 half days, before conversion to days.
     */
    private String calDayTimePeriod(long start, long end) {
        // The pattern groups thousands and shows one to ten decimals, so 2 prints "2.0", 1.5
        // prints "1.5" and 1234.5 prints "1,234.5".
        String pattern = ",##0.0#########";
        DecimalFormat decimal = new DecimalFormat(pattern);
        decimal.setRoundingMode(RoundingMode.HALF_UP);

        // duration counted in half days
        mTotalTime = DateUtils.halfDaysToDays((end - start) / (12 * 3600 * 1000D));

        return decimal.format(mTotalTime);
    }

    /**
     * Also stores the result in mTotalTime. Example: 09:00 to 10:30 is 5,400,000 ms; divided by
     * 1,800,000 that gives 3 half hours, which halfHoursToHours converts before formatting.
     */
    private String calHourTimePeriod(long start, long end) {
        String pattern = ",##0.0#########";
        DecimalFormat decimal = new DecimalFormat(pattern);
        decimal.setRoundingMode(RoundingMode.HALF_UP);

        // duration counted in half hours
        mTotalTime = DateUtils.halfHoursToHours((end - start) / (30 * 60 * 1000D));

        return decimal.format(mTotalTime);
    }

    /**
     * Day rows show only the date; other rows show date and time. The millisecond value is passed
     * as a string.
     */
    private String long2Time(long time) {
        return "day".equals(mType) ? DateUtils.formatDate(String.valueOf(time)) : DateUtils.formatDateTime(String.valueOf(time));
    }

    /**
     * Emptiness is judged from the displayed text, not the fields. An empty start is filled with
     * the current half hour before the picker opens. An empty end copies the start if one is
     * shown, otherwise the current time, and notifies the listener at once. When a dialog already
     * exists it is reused and the seed handed to createDialog is ignored.
     */
    private void onTimeDialogClick(boolean isStartTime) {
        String startTime = mStartTimeView.getText().toString();
        String endTime = mEndTimeView.getText().toString();
        long currentTime = currentTime();
        if (isStartTime) {
            if (TextUtils.isEmpty(startTime)) {
                CustomDateModel customDateModel = new CustomDateModel(currentTime);
                createDialog(customDateModel);
                mStartTimeView.setText(long2Time(currentTime));
                mStartTime = currentTime;
            } else {
                CustomDateModel customDateModel = new CustomDateModel(mStartTime);
                createDialog(customDateModel);
            }
        } else {
            if (TextUtils.isEmpty(endTime)) {
                CustomDateModel customDateModel;
                if (!TextUtils.isEmpty(startTime)) {
                    customDateModel = new CustomDateModel(mStartTime);
                    createDialog(customDateModel);
                    mEndTimeView.setText(long2Time(mStartTime));
                    mEndTime = mStartTime;
                } else {
                    customDateModel = new CustomDateModel(currentTime);
                    createDialog(customDateModel);
                    mEndTimeView.setText(long2Time(currentTime));
                    mEndTime = currentTime;

                }
                calTime(true);
            } else {
                CustomDateModel customDateModel = new CustomDateModel(mEndTime);
                createDialog(customDateModel);
            }
        }

        // Keeps a reused dialog from being shown twice.
        if (!mDialog.isShowing())
            mDialog.show();
    }

    /**
     * Day rows snap to midnight or noon, e.g. 14:40 becomes 12:00. Hour rows round a start down
     * (09:17 to 09:00, 09:45 to 09:30) and an end up (09:17 to 09:30, 09:45 to 10:00).
     * Calendar.add carries past midnight, so 23:45 ends at 00:00 the next day. Only minutes are
     * checked, so an end at 09:00:40 becomes 09:00. Milliseconds are always cleared.
     */
    private long formatTimeValue(long time, int flag) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        int minute = mCalendar.get(Calendar.MINUTE);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        if ("day".equals(mType)) {
            if (hour >= 12) {
                mCalendar.set(Calendar.HOUR_OF_DAY, 12);
            } else {
                mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            }
            mCalendar.set(Calendar.MINUTE, 0);
            mCalendar.set(Calendar.SECOND, 0);
        } else {
            if (flag == FLAG_STATR) {
                if (minute >= 0 && minute < 30) {
                    mCalendar.set(Calendar.MINUTE, 0);
                } else {
                    mCalendar.set(Calendar.MINUTE, 30);
                }
            } else if (FLAG_END == flag) {
                if (minute == 0) {
                    mCalendar.set(Calendar.MINUTE, 0);
                } else if (minute > 0 && minute <= 30) {
                    mCalendar.set(Calendar.MINUTE, 30);
                } else {
                    mCalendar.add(Calendar.HOUR_OF_DAY, 1);
                    mCalendar.set(Calendar.MINUTE, 0);
                }
            }
            mCalendar.set(Calendar.SECOND, 0);
        }
        mCalendar.set(Calendar.MILLISECOND, 0);
        return mCalendar.getTimeInMillis();
    }

    /**
     * Now, rounded down to a half-day or half-hour boundary.
     */
    private long currentTime() {
        return formatTimeValue(System.currentTimeMillis(), FLAG_STATR);
    }


    /**
     * Builds the dialog only when none exists, seeded from the model. The month is shifted by one
     * here and shifted back in the callback. Picked values do not go through formatTimeValue; the
     * picker is only given a 30-minute step.
     */
    private void createDialog(CustomDateModel model) {
        // picker field flags for date-only or date-and-time selection
        int flag = "day".equals(mType) ? 71 : 31;

        if (mDialog == null) {
            TimePickerDialog.Builder builder = new TimePickerDialog.Builder(mContext);
            builder.addFlags(flag);
            builder.setYear(model.getYear());
            builder.setMonth(model.getMonth() + 1);
            builder.setDay(model.getDay());
            builder.setHour(model.getHour());
            builder.setMinute(model.getMinute());
            builder.setSecond(model.getSecond());
            builder.setMinuteStep(30);
            builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                @Override
                public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int extra) {
                    CustomDateModel model = new CustomDateModel(year, month - 1, day, hour, minute, second);
                    // isStartTime is read when the button is pressed, not when the dialog was
                    // built.
                    if (isStartTime) {
                        mStartTime = model.getTime();
                        mStartTimeView.setText(long2Time(mStartTime));
                        if (mStartTime >= mEndTime) {//开始时间大于等于结束时间,修改结束时间
                            if ("day".equals(mType)) {
                                // For day rows an equal start and end is left as is; only a later
                                // start pushes the end to start plus 12 hours. Example: picking
                                // noon over an end at midnight before it moves the end to the next
                                // midnight.
                                if (mStartTime != mEndTime) {
                                    // 如果开始时间大于结束时间，更加与结束时间联动值获得统一加12小时增加
                                    mLinkageTime = (mLinkageTime == 0) ? mEndTime : mLinkageTime;
                                    mEndTime = mStartTime + (12 * 3600 * 1000);
                                }
                            } else {
                                // 如果开始时间大于结束时间，更加与结束时间联动值获得统一加1小时增加
                                mLinkageTime = (mLinkageTime == 0) ? mEndTime : mLinkageTime;
                                // Hour rows push the end even when the two are equal, e.g. a start
                                // of 11:00 over an end of 10:00 or 11:00 gives an end of 12:00.
                                mEndTime = mStartTime + 3600 * 1000;
                            }
                            mEndTimeView.setText(long2Time(mEndTime));
                        }
                    } else {
                        mEndTime = model.getTime();
                        mEndTimeView.setText(long2Time(mEndTime));
                        if (mEndTime <= mStartTime) {//结束时间小于等于开始时间,修改开始时间
                            if ("day".equals(mType)) {
                                // Mirrors the start case: a day end earlier than the start pulls
                                // the start to 12 hours before it, while an equal pair stays.
                                if (mStartTime != mEndTime) {
                                    // 如果结束时间小于开始时间，更加与开始时间联动值获得统一减12小时
                                    mLinkageTime = (mLinkageTime == 0) ? mStartTime : mLinkageTime;
                                    mStartTime = mEndTime - (12 * 3600 * 1000);
                                }
                            } else {
                                // 如果结束时间小于开始时间，更加与开始时间联动值获得统一减1小时
                                mLinkageTime = (mLinkageTime == 0) ? mStartTime : mLinkageTime;
                                // Example: picking an end of 09:00 against a start of 10:00 sets
                                // the start to 08:00.
                                mStartTime = mEndTime - 3600 * 1000;
                            }
                            mStartTimeView.setText(long2Time(mStartTime));
                        }
                    }
                    // Runs after either endpoint changes, so the total and the listener see the
                    // adjusted pair.
                    calTime(true);
                }
            });
            mDialog = builder.create();

        }
        // Attached on every call, including when the dialog is reused. Dismissing clears
        // mLinkageTime and drops the dialog so the next tap rebuilds it with current initial
        // values.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mLinkageTime = 0;
                mDialog = null;
            }
        });
    }

    /**
     * The flag only controls notification. setData passes false so filling the row reports no
     * change; user edits pass true.
     */
    private void calTime(boolean isStartToEnd) {
        if ("day".equals(mType)) {
            mTotalTimeView.setText(calDayTimePeriod(mStartTime, mEndTime));
            mTimeUnitView.setText(R.string.day_unit);
        } else {
            mTotalTimeView.setText(calHourTimePeriod(mStartTime, mEndTime));
            mTimeUnitView.setText(R.string.hour_unit);
        }
        if (mListener != null && isStartToEnd) {
            mListener.onTimeChanged();
        }
    }

    /**
     * A null pair leaves the row unchanged. The end is snapped up and the start down, so 09:17 to
     * 09:45 becomes 09:00 to 10:00.
     */
    private void setData(TimeValuePair pair) {
        if (pair == null) return;
        mEndTime = formatTimeValue(pair.getEnd(), FLAG_END);
        mStartTime = formatTimeValue(pair.getStart(), FLAG_STATR);
        mStartTimeView.setText(long2Time(mStartTime));
        mEndTimeView.setText(long2Time(mEndTime));
        calTime(false);
    }

    /**
     * A negative index yields null, and onDeleteClick passes that null on to the listener.
     */
    public TimeValuePairWrapper getData() {
        if (mIndex >= 0)
            return new TimeValuePairWrapper(mIndex, new TimeValuePair(mStartTime, mEndTime));
        return null;
    }

    public double getTotalTime() {
        return mTotalTime;
    }

    private void onDeleteClick() {
        if (mListener != null) {
            mListener.onDelete(getData());
        }
    }

    /**
     * Dismisses an open picker so it does not outlive the view's window.
     */
    @Override
    protected void onDetachedFromWindow() {
        Dialog dialog = mDialog;
        if (dialog != null && dialog.isShowing()) {
            mDialog.dismiss();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        // isStartTime is set before the dialog opens because its confirm callback reads the field
        // later.
        if (view.getId() == R.id.starttime_layout) {
            isStartTime = true;
            onTimeDialogClick(true);
        } else if (view.getId() == R.id.endtime_layout) {
            isStartTime = false;
            onTimeDialogClick(false);
        } else if (view.getId() == R.id.delete) {
            onDeleteClick();
        }
    }
}
