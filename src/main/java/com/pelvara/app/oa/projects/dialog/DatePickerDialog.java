/*
 * Shows a date-and-time picker in a dialog and reports the chosen value as a string through
 * OnDateChangedListener when Clear or Save is pressed. In the default mode the picker's reported
 * string becomes the result. In project mode the picker instead fills either a start or an end
 * date label, chosen by tapping their rows, and Save joins both labels. The picker is created in
 * onCreate, so show() and the row handlers only reset it once it exists, and the width must be set
 * before onCreate reads it.
 */
package com.pelvara.app.oa.projects.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.MyDateAndTimePicker;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.ParseException;

public class DatePickerDialog extends Dialog{

	private OnDateChangedListener listener;
	private MyDateAndTimePicker datePicker;
	/**
	 * Value handed to the listener: the picker's string in default mode, epoch milliseconds as
	 * text after a reset, an empty string after Clear, or the joined label text after a
	 * project-mode Save.
	 */
	private String selectedDate;
	
	/**
	 * Zero means no override: a zero width falls back to MATCH_PARENT in onCreate, and a zero
	 * height leaves the window's own height.
	 */
	private int width = 0;
	private int height = 0;
	private Context context;
	private Window window;
	
	private TextView startTimeText;
	private TextView endTimeText;
	
	private View startLine;
	private View endLine;
	
	private boolean projectMode = false;
	
	private boolean startSelected = true;// 项目模块专用-是否是选择开始日期
	
	private boolean showHours = true;
	private boolean showMinutes = true;
	
	/**
	 * Project mode only: a tap on the start or end row picks which label later picker changes
	 * write to, moves the green underline there, and resets the picker to now.
	 */
	private void initProjectViews(View view) {
		datePicker.setQuaters(false);
		datePicker.isShowYMD(true);  // 显示年月日
		startTimeText = view.findViewById(R.id.startTimeTxt);
		endTimeText = view.findViewById(R.id.endTimeTxt);
		
		startLine = view.findViewById(R.id.startLine);
		endLine = view.findViewById(R.id.endLine);
		
		view.findViewById(R.id.startTimeLayout).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				startSelected = true;
				startLine.setBackgroundColor(context.getResources().getColor(R.color.project_green));
				endLine.setBackgroundColor(context.getResources().getColor(R.color.project_statistic_gray));
				
				// 重设日期
				if(datePicker != null){
					// Resetting to the current time on each tap means the picker never carries one
					// label's date over into the other.
					long time = System.currentTimeMillis();
					selectedDate = Long.toString(time);
					datePicker.setDateTime(time);
				}
			}
		});
		
		view.findViewById(R.id.endTimeLayout).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				startSelected = false;
				startLine.setBackgroundColor(context.getResources().getColor(R.color.project_statistic_gray));
				endLine.setBackgroundColor(context.getResources().getColor(R.color.project_green));
				
				// 重设日期
				if(datePicker != null){
					long time = System.currentTimeMillis();
					selectedDate = Long.toString(time);
					datePicker.setDateTime(time);
				}
			}
		});
	}
	
	public DatePickerDialog(Context context, OnDateChangedListener listener, boolean projectMode) {
		super(context, R.style.Theme_at_her);
		this.projectMode = projectMode;
		this.context = context;
		this.listener = listener;
		window = getWindow();
		window.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Returns this so calls can be chained; passing 0 keeps the previous width.
	 */
	public DatePickerDialog setDialogWidth(int width){
		if(width != 0) {
			this.width = width;
		}
		return this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int resId = 0;
		if(projectMode) {
			resId = R.layout.project_dialog_date_picker;
		} else {
			resId = R.layout.dialog_date_picker;
		}
		View view = LayoutInflater.from(getContext()).inflate(resId, null);
		setContentView(view);
		
		datePicker = view.findViewById(R.id.picker_date);
		
		if(!showHours){
			datePicker.hideHours();
		}
		if(!showMinutes){
			datePicker.hideMints();
		}
		
		if(projectMode) {
			initProjectViews(view);
		}
		
		datePicker.setOnDateTimeChangeListener(new MyDateAndTimePicker.OnDateTimeChangeListener() {
			@Override
			public void onDateTimeChanged(String date) {
				// Project mode never stores the picker's string. It parses it as milliseconds,
				// formats it into whichever label startSelected points at, and leaves the result
				// to be built from the labels on Save.
				if(!projectMode) {
					selectedDate = date;
				} else {
					
					if(startSelected) {
						startTimeText.setText(DateUtils.formatDate(StringUtils.toLong(date)));
					} else {
						endTimeText.setText(DateUtils.formatDate(StringUtils.toLong(date)));
					}
				}
			}
		});

		// Starting at the current time means Save still reports a value, as milliseconds text,
		// even if the picker was never touched.
		long time = System.currentTimeMillis();
		selectedDate = Long.toString(time);
		datePicker.setDateTime(time);

		TextView btnClear = view.findViewById(R.id.btn_clear);
		TextView btnSave = view.findViewById(R.id.btn_save);
		btnClear.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Clear reports an empty string instead of a date, then closes.
				selectedDate = "";
				notifyListener();
				dismiss();
			}
		});

		btnSave.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				if(projectMode) {
					// Both labels must be filled, and start must not be later than end; equal
					// dates pass, since only a strictly greater start is refused.
					if("".equals(startTimeText.getText().toString()) || "".equals(endTimeText.getText().toString())) {
						Toast.makeText(context, "开始日期和截止日期不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						if(StringUtils.parseDate(startTimeText.getText().toString().trim()) > StringUtils.parseDate(endTimeText.getText().toString().trim())){
							Toast.makeText(context, "截止日期必须大于开始日期!", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The two trimmed labels are joined by a single hyphen into one string for the
					// listener.
					selectedDate = startTimeText.getText().toString().trim() + "-" + endTimeText.getText().toString().trim();
				}
				
				notifyListener();
				dismiss();
			}
		});
		
		WindowManager.LayoutParams params = window.getAttributes();
		// A zero width becomes MATCH_PARENT, and a non-zero height overrides the window's own
		// height.
		params.width = width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
		if(height != 0) {
			params.height = height;
		}
		window.setAttributes(params);
	}

	private void notifyListener() {
		if (null != listener) {
			listener.onDateChanged(selectedDate);
		}
	}
	
	/**
	 * Returns the selection to the start label; outside project mode the underline views are never
	 * looked up, hence the mode check.
	 */
	private void applyStartSelection() {
		if(projectMode) {
			startSelected = true;
			startLine.setBackgroundColor(context.getResources().getColor(R.color.project_green));
			endLine.setBackgroundColor(context.getResources().getColor(R.color.project_statistic_gray));
		}
	}

	@Override
	public void show() {
		super.show();
		// The picker is null until onCreate has inflated the layout. Each later show resets the
		// selection to start and the picker to now, while the labels keep their earlier text.
		if(datePicker != null){
			applyStartSelection();
			long time = System.currentTimeMillis();
			selectedDate = Long.toString(time);
			datePicker.setDateTime(time);
		}
	}

	public interface OnDateChangedListener {
		void onDateChanged(String date);
	}
}
