/*
 * A multi-line text form element whose edit box fills from the top-left corner and has a minimum
 * height.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

public class TextAreaEditElement extends BaseTextEidtElememt {

	public TextAreaEditElement(Context context, String key) {
		super(context, key);
		
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		mTitleView.setText(title);
	}

	@Override
	protected void setEditView(EditText editText) {
		editText.setGravity(Gravity.LEFT | Gravity.TOP);
		// The height is 100 density-independent units; at a density of 2.0 this is 200 pixels.
		editText.setMinHeight((int) (100 * mDensity));
	}

	@Override
	public String getType() {
		return "textarea";
	}
}
