package com.pelvara.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root container of a screen: its content view with layers (such as a CoverLayout) stacked above
 * it.
 */
public class RootView extends RelativeLayout {

    public RootView(Context context) {
        super(context);
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
