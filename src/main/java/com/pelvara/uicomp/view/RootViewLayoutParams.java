package com.pelvara.uicomp.view;

import android.widget.RelativeLayout;

/**
 * Layout params of the content in a RootView: it fills the root.
 */
public class RootViewLayoutParams extends RelativeLayout.LayoutParams {

    public RootViewLayoutParams() {
        super(MATCH_PARENT, MATCH_PARENT);
    }
}
