package com.pelvara.oa.views.crm;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Search field of the CRM lists with a clear button: the design library's ClearEditText under
 * the older tree's name.
 */
public class ClearEditText extends com.pelvara.design.widget.text.ClearEditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
