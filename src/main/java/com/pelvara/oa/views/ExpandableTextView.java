/*
 * TextView that stores the last text and buffer type given to setText and switches between
 * single-line and multi-line display each time btnOnClick is called.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpandableTextView extends TextView {
	private TextView.BufferType bufferType;
	private CharSequence originalText;
	private boolean trim = true;
	
	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns the new state, where true means single-line. trim starts true, so the first call
	 * switches to multi-line.
	 */
	public boolean btnOnClick(){
		trim = !trim;
		this.setSingleLine(trim);
		return trim;
	}
	
    /**
     * Re-applies the stored text and buffer type through TextView's own setText.
     */
    public void setText() {
        super.setText(getDisplayableText(), bufferType);        
    }

    private CharSequence getDisplayableText() {
    	return originalText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        bufferType = type;
        setText();
    }
}
