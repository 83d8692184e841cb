package com.pelvara.oa;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The approver's choices about the process of a BaseDetailActivity item, shown at the bottom of
 * the screen.
 */
class ApprovalPopupWindow extends PopupWindow {
    private final BaseDetailActivity activity;

    ApprovalPopupWindow(Context context, BaseDetailActivity activity, View content) {
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
