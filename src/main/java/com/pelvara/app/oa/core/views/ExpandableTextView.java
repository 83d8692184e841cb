/*
 * Text view that switches between single-line and multi-line display each time btnOnClick is
 * called.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class ExpandableTextView extends AppCompatTextView {
    private boolean trim = true;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the new state, where true means single-line. trim starts true without setSingleLine
     * being applied, so the first call makes the text multi-line.
     */
    public boolean btnOnClick() {
        trim = !trim;
        setSingleLine(trim);

        return trim;
    }


}
