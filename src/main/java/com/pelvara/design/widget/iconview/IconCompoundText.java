package com.pelvara.design.widget.iconview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Joins the uicomp widget: the new app's layouts and screens name it under this package.
 */
public class IconCompoundText extends com.pelvara.uicomp.widget.iconview.IconCompoundText {

    public IconCompoundText(Context context) {
        super(context);
    }

    public IconCompoundText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconCompoundText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
