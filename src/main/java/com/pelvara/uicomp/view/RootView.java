package com.pelvara.uicomp.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Root of a RootActivity's content: the screen's own view with the cover layer above it.
 */
public class RootView extends RelativeLayout {

    public RootView(Context context) {
        super(context);
    }
}
