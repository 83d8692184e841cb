/*
 * Date picker built on MyDateAndTimePicker; only the attribute-set constructor passes the extra
 * values 100 and 10 to its parent.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 生日选择器
 */
public class BirthdayDatePicker extends MyDateAndTimePicker {
	
	public BirthdayDatePicker(Context context){
		super(context);
	}
	
	public BirthdayDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs, 100, 10);
	}
}
