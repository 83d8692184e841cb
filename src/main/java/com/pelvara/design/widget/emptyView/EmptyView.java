package com.pelvara.design.widget.emptyView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The empty page under the name the list screens import; it is com.pelvara.design.view.EmptyView.
 */
public class EmptyView extends com.pelvara.design.view.EmptyView {

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
