/*
 * Builds, in code, a horizontal row of two TextViews. The first is a dark 15 sp title sized to its
 * text; the second is a grey 15 sp single-line content view that fills the remaining width and
 * aligns its text to the end. The title comes from the layout's title attribute or from a string
 * resource, and the content from setContent or from the view that getContentView returns.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 * Filter row: a title on the left and the chosen content on the right. The title can come from
 * the layout (title attribute).
 */
public class ITCILayout extends LinearLayout {

    private final TextView titleView;
    private final TextView contentView;

    public ITCILayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(0xFF333333);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setTextColor(0xFF999999);
        contentView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        contentView.setSingleLine(true);
        // Width 0 with weight 1 gives the content all the space left beside the title, so long
        // content stays on one line within that space instead of pushing the title aside.
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // attrs is null when the view is made in code, so the title is read only when the view is
        // inflated from a layout.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ITCILayout);
            titleView.setText(typedArray.getString(R.styleable.ITCILayout_title));
            // The TypedArray is recycled right after the read so it goes back to the shared pool.
            typedArray.recycle();
        }
    }

    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public TextView getContentView() {
        return contentView;
    }
}
