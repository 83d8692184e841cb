/*
 * A FrameLayout row that edits one leave time range. It inflates a start/end layout and rounds
 * times to half days for the "day" type, otherwise to half hours. Tapping a field opens a
 * date-time picker; the picker callback keeps start before end by moving the other bound, then
 * recomputes the displayed total. A listener hears about user edits and deletion. Times live in
 * mStartTime/mEndTime as milliseconds, and the constructors must run initView before setData
 * because setData writes into the inflated views.
 */
package com.pelvara.app.oa.core.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.toolbox.VacationConfig;
import com.pelvara.app.oa.approval.model.CustomDateModel;
import com.pelvara.app.oa.approval.model.TimeValuePair;
import com.pelvara.design.dialog.DateTimePickerDialog;
import com.pelvara.lib.sdk.utils.DateFormatter;
import com.pelvara.lib.sdk.utils.IdParser;

import java.util.Calendar;

/**
 * 请假时间
 * 
 */
public class TimeGroupItemView extends FrameLayout implements
		View.OnClickListener {
	private LayoutInflater mInflater;
	private Context mContext;
	private View mTopLayerView;
	private TextView mTitleView, mTimeUnitView, mTotalTimeView;
	private TextView mStartTimeView;
	private TextView mEndTimeView;
	private TextView mStartTitleView;
	private TextView mEndTitleView;
	private View mStartLayout;
	private View mEndLayout;
	private View mDeleteView;
	/**
	 * Read by initView, so it must be set before initView runs; only the second constructor can
	 * set it to false.
	 */
	private boolean mIsEdit = true;
	private String mStartLabel;
	private String mEndLable;
	private TimeGroupListener mListener;
	private DateTimePickerDialog mDialog;
	private String mType;
	private int mIndex;
	/**
	 * Set by onClick before the picker opens; the picker callback reads it later to decide which
	 * bound the picked value replaces.
	 */
	private boolean isStartTime;

	/**
	 * Rounded milliseconds; they stay 0 under the XML constructor, which never calls setData.
	 */
	private long mStartTime = 0;
	private long mEndTime = 0;
	/**
	 * Keeps the first value of a bound overwritten by an automatic shift during one picker
	 * session; the dismiss listener resets it to 0.
	 */
	private long mLinkageTime = 0;
	
	/**
	 * Optional; while null, checkLength returns false.
	 */
	private VacationConfig config;

	/**
	 * Rounding flags for formatTimeValue: start rounds down, end rounds up.
	 */
	private static final int FLAG_STATR = 0;
	private static final int FLAG_END = 1;

	public TimeGroupItemView(Context context, TimeGroupListener listener,
			String type, String startLabel, String endLable, int index) {
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mType = type;
		mIndex = index;
		mStartLabel = startLabel;
		mEndLable = endLable;

		mListener = listener;
		initView();

		// For example, at 10:17 in hour mode the start rounds down to 10:00 and the end becomes
		// 10:30. In day mode both bounds land on the same half day, giving a total of 0.
		if ("day".equals(mType)) {
			setData(new TimeValuePair(currentTime(), currentTime()));
		} else {
			setData(new TimeValuePair(currentTime(), currentTime() + 30 * 60
					* 1000));
		}
	}

	public TimeGroupItemView(Context context, TimeValuePair timePair,
			TimeGroupListener listener, String type, String startLabel,
			String endLable, int index, boolean isEdit) {
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mType = type;
		mIndex = index;
		mStartLabel = startLabel;
		mEndLable = endLable;
		mListener = listener;
		mIsEdit = isEdit;
		initView();
		setData(timePair);
	}

	/**
	 * The inflation path sets no type, labels, listener or times, so the row behaves as the
	 * non-"day" type with both times at 0.
	 */
	public TimeGroupItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	public void setVacationConfig(VacationConfig config) {
		this.config = config;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Dismisses an open picker so it does not stay up after the row leaves its window.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View view) {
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

	/**
	 * Returns null for a negative index, and onDeleteClick passes that null on to the listener.
	 */
	public IndexedTimeRange getData() {
		IndexedTimeRange indexedTimeRange = null;

		if (mIndex >= 0) {
			indexedTimeRange = new IndexedTimeRange(mIndex, new TimeValuePair(
					mStartTime, mEndTime));
		}

		return indexedTimeRange;
	}

	public double getTotalTime() {
		// Reads the total back from the displayed text, so it only works while the DateFormatter
		// output parses as a double; an empty field yields 0.
		String timeStr = mTotalTimeView.getText().toString();
		if (!TextUtils.isEmpty(timeStr)) {
			return IdParser.parseDouble(timeStr);
		}
		return 0;
	}

	public void setDeleteViewVisiable(boolean flag) {
		if (mDeleteView != null) {
			// INVISIBLE rather than GONE keeps the row's layout width stable.
			mDeleteView.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public boolean checkLength() {
		// Passes the end time first, then the start time, to the config check.
		return config != null && config.isDurationOverLimit(mEndTime, mStartTime);
	}

	private void initView() {
		mTopLayerView = mInflater.inflate(R.layout.timegroup_item_top_layout,
				null);

		mTitleView = (TextView) mTopLayerView.findViewById(R.id.title);
		mTimeUnitView = (TextView) mTopLayerView.findViewById(R.id.time_unit);
		mTotalTimeView = (TextView) mTopLayerView
				.findViewById(R.id.total_time);
		mStartLayout = mTopLayerView.findViewById(R.id.starttime_layout);
		mEndLayout = mTopLayerView.findViewById(R.id.endtime_layout);
		mStartTimeView = (TextView) mTopLayerView.findViewById(R.id.start_time);
		mEndTimeView = (TextView) mTopLayerView.findViewById(R.id.end_time);
		mStartTitleView = (TextView) mTopLayerView
				.findViewById(R.id.start_title);
		mEndTitleView = (TextView) mTopLayerView.findViewById(R.id.end_title);
		mDeleteView = mTopLayerView.findViewById(R.id.delete);

		// Read-only rows drop the field drawables, get no click listeners and make the times
		// selectable text instead.
		if (!mIsEdit) {
			mStartTimeView.setCompoundDrawables(null, null, null, null);
			mEndTimeView.setCompoundDrawables(null, null, null, null);
		}
		mTitleView.setText(R.string.vacatetime);


		if (mStartLabel != null) {
			mStartTitleView.setText(mStartLabel);
			// The hint inserts the label into a format string resource.
			mStartTimeView.setHint(String.format(
					mContext.getString(R.string.start_end_time_hint),
					mStartLabel));
		}
		if (mEndLable != null) {
			mEndTitleView.setText(mEndLable);
			mEndTimeView.setHint(String.format(
					mContext.getString(R.string.start_end_time_hint),
					mEndLable));

		}
		if (mIsEdit) {
			mDeleteView.setOnClickListener(this);
			mStartLayout.setOnClickListener(this);
			mEndLayout.setOnClickListener(this);
		} else {
			mEndTimeView.setTextIsSelectable(true);
			mStartTimeView.setTextIsSelectable(true);
			mDeleteView.setVisibility(View.INVISIBLE);
		}

		addView(mTopLayerView);
	}

	private void setData(TimeValuePair timePair) {
		// The end rounds up and the start rounds down, so 09:10–11:40 in hour mode becomes
		// 09:00–12:00.
		mEndTime = formatTimeValue(timePair.end, FLAG_END);
		mStartTime = formatTimeValue(timePair.start, FLAG_STATR);

		mStartTimeView.setText(long2Time(mStartTime));
		mEndTimeView.setText(long2Time(mEndTime));

		// False so that setting initial data does not fire onTimeChanged.
		calTime(false);
	}

	private void createDialog(CustomDateModel mCustomDate) {
		// The picker mode numbers are passed through as given.
		int type = "day".equals(mType) ? 71 : 31;

		// The dialog is built only when none exists, and the dismiss listener clears it, so each
		// new tap builds a picker seeded with the tapped field's time.
		if (mDialog == null) {
			mDialog = new DateTimePickerDialog.Builder(mContext)
					.setMode(type)
					.setYear(mCustomDate.getYear())
					.setMonth(mCustomDate.getMonth() + 1)
					.setDay(mCustomDate.getDay())
					.setHour(mCustomDate.getHour())
					.setMinute(mCustomDate.getMinute())
					.setSecond(mCustomDate.getSecond())
					.setMinuteInterval(30)
					.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onClick(View view, int set1, int set2,
								int set3, int set4, int set5, int set6,
								int set7) {
							CustomDateModel model = new CustomDateModel(set1,
									set2 - 1, set3, set4, set5, set6);
							if (isStartTime) {
								mStartTime = model.getTime();
								mStartTimeView.setText(long2Time(mStartTime));

								// A start at or after the end pushes the end forward by one unit.
								// In day mode that is 12 hours, unless the two are equal, which
								// leaves a zero range. In hour mode the shift is one hour, so a
								// new start of 14:00 against an end of 13:30 moves the end to
								// 15:00.
								if (mStartTime >= mEndTime) {
									if ("day".equals(mType)) {
										if (mStartTime != mEndTime) {
											mLinkageTime = mLinkageTime == 0 ? mEndTime : mLinkageTime;
											mEndTime = mStartTime + 12 * 60 * 60 * 1000;
											
										}
									} else {
										mLinkageTime = mLinkageTime == 0 ? mEndTime : mLinkageTime;
										mEndTime = mStartTime + 60 * 60 * 1000;
									}
									mEndTimeView.setText(long2Time(mEndTime));
								}
							} else {
								mEndTime = model.getTime();
								mEndTimeView.setText(long2Time(mEndTime));

								// Mirror of the start case: an end at or before the start pulls
								// the start back by 12 hours or one hour.
								if (mEndTime <= mStartTime) {
									if ("day".equals(mType)) {
										if (mStartTime != mEndTime) {
											mLinkageTime = mLinkageTime == 0 ? mStartTime : mLinkageTime;
											mStartTime = mEndTime - 12 * 60 * 60 * 1000;
											
										}
									} else {
										mLinkageTime = mLinkageTime == 0 ? mStartTime : mLinkageTime;
										mStartTime = mEndTime - 60 * 60 * 1000;
									}
									mStartTimeView.setText(long2Time(mStartTime));
								}
							}
							// True here because this change comes from the user, so the listener
							// is notified.
							calTime(true);
						}
					}).build();
		}
		
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mLinkageTime = 0;//重置时间
				mDialog = null;
			}
		});
	}

	private void onTimeDialogClick(boolean isStartClick) {
		String startTime = mStartTimeView.getText().toString();
		String endTime = mEndTimeView.getText().toString();

		long initTime = currentTime();
		if (isStartClick) {
			// Empty text only occurs when setData never ran. The picker then opens at the current
			// rounded time, and that time is stored as the start.
			if (TextUtils.isEmpty(startTime)) {
				createDialog(new CustomDateModel(initTime));
				mStartTimeView.setText(long2Time(initTime));
				mStartTime = initTime;
			} else {
				createDialog(new CustomDateModel(mStartTime));
			}
		} else {
			if (TextUtils.isEmpty(endTime)) {
				// An empty end defaults to the start, or to the current time if the start is also
				// empty, and the total is recomputed with notification.
				if (!TextUtils.isEmpty(startTime)) {
					createDialog(new CustomDateModel(mStartTime));
					mEndTimeView.setText(long2Time(mStartTime));
					mEndTime = mStartTime;
				} else {
					createDialog(new CustomDateModel(initTime));
					mEndTimeView.setText(long2Time(initTime));
					mEndTime = initTime;
				}
				calTime(true);
			} else {
				createDialog(new CustomDateModel(mEndTime));
			}
		}
		
		// mDialog is non-null here because every branch above calls createDialog.
		if (!mDialog.isShowing()) {			
			mDialog.show();
		}
	}

	private void onDeleteClick() {
		if (mListener != null) {
			IndexedTimeRange indexedTimeRange = getData();
			mListener.onItemDeleted(indexedTimeRange);
		}
	}

	@SuppressLint("DefaultLocale")
	private void calTime(boolean flag) {
		if ("day".equals(mType)) {
			mTotalTimeView.setText(calDayTimePeriod(mStartTime, mEndTime));
			mTimeUnitView.setText(R.string.day_unit);
		} else {
			mTotalTimeView.setText(calHourTimePeriod(mStartTime, mEndTime));
			mTimeUnitView.setText(R.string.hour_unit);
		}

		// flag separates user-driven changes, which notify the listener, from initial setup, which
		// does not.
		if (mListener != null && flag) {
			mListener.onTimeChanged();
		}
	}

	private String calDayTimePeriod(long startTime, long endTime) {
		// counted in half days
		double hour = (endTime - startTime) / (60 * 60 * 1000 * 12.0);
		return DateFormatter.formatDayCount(hour);
	}

	private String calHourTimePeriod(long startTime, long endTime) {
		// counted in half hours
		int minute = (int) ((endTime - startTime) / (30 * 60 * 1000.0));
		return DateFormatter.formatHourCount((double) minute);
	}

	private String long2Time(long time) {
		return "day".equals(mType) ? DateFormatter.formatDayTime(String.valueOf(time))
				: DateFormatter.formatMinuteTime(String.valueOf(time));
	}

	private long currentTime() {
		// Uses the start flag, so the current time rounds down.
		return formatTimeValue(System.currentTimeMillis(), 0);
	}

	/**
	 * Rounds the time to half days for the "day" type, otherwise to half hours
	 * (down for a start time, up for an end time).
	 */
	private long formatTimeValue(long time, int flag) {
		// Uses the default time zone, so half-day and half-hour boundaries are local wall-clock
		// times.
		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(time);

		int min = c.get(Calendar.MINUTE);
		int hour = c.get(Calendar.HOUR_OF_DAY);

		if ("day".equals(mType)) {
			// Day mode ignores the flag; 15:20 becomes 12:00 and 09:05 becomes 00:00.
			if (hour >= 12) {
				c.set(Calendar.HOUR_OF_DAY, 12);
			} else {
				c.set(Calendar.HOUR_OF_DAY, 0);
			}

			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
		} else {
			if (flag == FLAG_STATR) {
				if (min >= 0 && min < 30) {
					c.set(Calendar.MINUTE, 0);
				} else {
					c.set(Calendar.MINUTE, 30);
				}
			} else if (FLAG_END == flag) {
				// An exact hour is kept, minutes 1–30 become :30, and 31–59 roll to the next hour.
				// add carries over the day, so 23:45 becomes 00:00 the next day.
				if (min == 0) {
					c.set(Calendar.MINUTE, 0);
				} else if (min > 0 && min <= 30) {
					c.set(Calendar.MINUTE, 30);
				} else {
					c.add(Calendar.HOUR_OF_DAY, 1);
					c.set(Calendar.MINUTE, 0);
				}
			}
			
			// Seconds are cleared for either flag, while the minute is left untouched for any flag
			// other than the two constants.
			c.set(Calendar.SECOND, 0);
		}
		c.set(Calendar.MILLISECOND, 0);

		return c.getTimeInMillis();
	}

	/**
	 * onItemDeleted receives getData's result, which may be null; onTimeChanged follows picker
	 * edits and default-filled fields but not setData.
	 */
	public interface TimeGroupListener {
		void onItemDeleted(IndexedTimeRange indexedTimeRange);

		void onTimeChanged();
	}

	public static class IndexedTimeRange {
		public int index;
		public TimeValuePair timeRange;

		public IndexedTimeRange(int i, TimeValuePair time) {
			index = i;
			timeRange = time;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}
			IndexedTimeRange that = (IndexedTimeRange) o;
			return index == that.index;
		}

		@Override
		public int hashCode() {
			return index;
		}
	}
}
