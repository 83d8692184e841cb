/*
 * A TextView that carries one extra flag, the selected state of a contact bubble; all three
 * constructors start it false, and only the accessor pair reads or changes it.
 */
package com.pelvara.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ContactTextView extends TextView{

	/**创建联系人气泡时该气泡的选中状态*/
	private boolean blChoosed;

	public ContactTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.blChoosed = false;
	}

	public ContactTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.blChoosed = false;
	}

	public ContactTextView(Context context) {
		super(context);
		this.blChoosed = false;
	}

	public boolean isChoosed() {
		return blChoosed;
	}

	public void setChoosed(boolean blChoosed) {
		this.blChoosed = blChoosed;
	}
}
