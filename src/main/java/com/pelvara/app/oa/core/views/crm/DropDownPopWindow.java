/*
 * A focusable popup sized to wrap its content, which puts whatever view it is given inside its own
 * horizontal container with an 8dp right margin.
 */
package com.pelvara.app.oa.core.views.crm;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

public class DropDownPopWindow extends PopupWindow {

    private ViewGroup contentContainer;

    public DropDownPopWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.mystyle);
        // The background is transparent but non-null; a PopupWindow with a background can dismiss
        // itself on outside touches.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        contentContainer = new LinearLayout(context);
    }

    @Override
    public void setContentView(View contentView) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = Utils.dp2px(8);
        // Clearing first means each call replaces the previous content instead of stacking views
        // in the container.
        contentContainer.removeAllViews();
        contentContainer.addView(contentView, layoutParams);
        super.setContentView(contentContainer);
    }
}
