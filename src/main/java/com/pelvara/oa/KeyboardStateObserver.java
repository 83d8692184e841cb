package com.pelvara.oa;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * When the keyboard comes up on ReimburseCreateAddOneActivity (the window's visible part shrinks
 * by more than a quarter), the category and date wheels close so they do not cover the field.
 */
class KeyboardStateObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ReimburseCreateAddOneActivity activity;
    private boolean keyboardShown;

    KeyboardStateObserver(ReimburseCreateAddOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight();
        boolean shown = height > 0 && height - visible.bottom > height / 4;
        if (shown && !keyboardShown) {
            View wheel = activity.findViewById(R.id.wheel_layout);
            if (wheel != null && wheel.getVisibility() == View.VISIBLE) {
                activity.hideWheel(null);
            }
            View dateWheel = activity.findViewById(R.id.date_wheel_layout);
            if (dateWheel != null && dateWheel.getVisibility() == View.VISIBLE) {
                activity.hideDateWheel(null);
            }
        }
        keyboardShown = shown;
    }
}
