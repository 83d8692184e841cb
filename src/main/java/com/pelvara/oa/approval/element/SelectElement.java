/*
 * A form element whose value is an index into option labels taken from its conditionner. The
 * chosen label is shown in the inherited text view, and picks return through the select dialog's
 * listener.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.widget.TextView;

import com.pelvara.oa.dialog.SelectDialog;

public class SelectElement extends BaseElement<Integer> {

	public SelectElement(Context context, String key) {
		super(context, key);
	}

	String[] mItems;
	SelectDialog mDialog;

	@Override
	protected OnDataChangeListener<Integer> getOnchangeDataListener() {
		return new SelectDataChangeListener(this);
	}

	@Override
	protected void setViewData(Integer data) {
		// The labels are re-read on every call. Example: options {"A","B","C"} with data 2 show
		// "C". An index outside the array throws ArrayIndexOutOfBoundsException.
		mItems = (String[]) getConditionner().getValue();
		TextView v = (TextView) mTextView;
		v.setText(mItems[data]);
	}

	@Override
	public String getType() {
		return "select";
	}

	@Override
	public boolean isElementLegal(Integer value) {
		return true;
	}

	final SelectDialog createDialog(String[] items) {
		SelectDialog dialog = new SelectDialog(mContext, items);
		dialog.setOnSelectListener(new SelectDialogListener(this));
		return dialog;
	}


}
