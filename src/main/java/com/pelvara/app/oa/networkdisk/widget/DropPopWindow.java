/*
 * Dropdown popup sized to its content that appears below the anchor as soon as it is constructed,
 * so no separate show call is needed.
 */
package com.pelvara.app.oa.networkdisk.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 在 anchor 下方弹出的下拉菜单，创建后立即显示
 */
public class DropPopWindow extends PopupWindow {

    public DropPopWindow(Context context, View contentView, View anchor) {
        // Focusable, together with an outside-touchable transparent background, lets a tap outside
        // or the back key close it.
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        showAsDropDown(anchor);
    }
}
