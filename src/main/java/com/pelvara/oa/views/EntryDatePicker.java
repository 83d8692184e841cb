/*
 * Date-and-time picker whose XML constructor passes 50 and 0 to MyDateAndTimePicker's
 * four-argument constructor.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.util.AttributeSet;

public class EntryDatePicker extends MyDateAndTimePicker {

	public EntryDatePicker(Context context) {
		super(context);
	}

	public EntryDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs, 50, 0);
	}

}
