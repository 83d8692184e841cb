package com.pelvara.oa;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the composing area of a PhotoChooseActicity: when the soft keyboard comes up (the
 * visible part shrinks by more than a quarter) the scroll view keeps the input in sight.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final PhotoChooseActicity activity;
    private final View root;
    private boolean keyboardShown;

    LayoutListener(PhotoChooseActicity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int screenHeight = root.getRootView().getHeight();
        boolean shown = screenHeight - visible.bottom > screenHeight / 4;
        if (shown && !keyboardShown && activity.scrollView != null && activity.textView != null
                && activity.textView.hasFocus()) {
            activity.scrollView.smoothScrollTo(0, activity.textView.getTop());
        }
        keyboardShown = shown;
    }
}
