/*
 * A plain text form element whose inherited edit box is forced to a single line and which accepts
 * every value.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.widget.EditText;

public class SingleTextEditElement extends BaseTextEidtElememt {

	public SingleTextEditElement(Context context, String key) {
		super(context, key);
	}

	@Override
	public String getType() {
		return "text";
	}

	@Override
	protected void setEditView(EditText editText) {
		editText.setSingleLine();
	}

	@Override
	public boolean isElementLegal(String value) {
		return true;
	}

}
