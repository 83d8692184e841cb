package com.pelvara.oa.views;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvara.design.widget.text.ClearEditText;

/**
 * Text field with a clear button: the design library's ClearEditText under the older tree's name.
 */
public class DeletableEditText extends ClearEditText {

    public DeletableEditText(Context context) {
        super(context);
    }

    public DeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
