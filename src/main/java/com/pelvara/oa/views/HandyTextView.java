/*
 * TextView whose setText turns null into an empty string, so callers and subclasses such as
 * EmoticonsTextView can pass null.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HandyTextView extends TextView {

	public HandyTextView(Context context) {
		super(context);
	}

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HandyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if(text == null){
			super.setText("", type);
		} else{
			super.setText(text, type);
		}
	}

}
