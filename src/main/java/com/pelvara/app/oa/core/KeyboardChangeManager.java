/*
 * Detects the soft keyboard showing and hiding by watching the visible height of the activity's
 * content view on every global layout. The first non-zero height becomes the baseline. A later
 * drop below the largest height seen is reported as showing, with the difference as the keyboard
 * height. The listener must be removed with unregisterLayoutListener.
 */
package com.pelvara.app.oa.core;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 判断键盘弹出和隐藏
 */
public class KeyboardChangeManager implements ViewTreeObserver.OnGlobalLayoutListener {

    private KeyboardChangeListener keyboardListener;
    /**
     * Height from the previous layout pass; zero means no baseline has been recorded yet.
     */
    private int lastHeight;
    /**
     * Largest visible height seen so far, taken as the height with no keyboard open.
     */
    private int originalHeight;
    private View contentView;

    public KeyboardChangeManager(Activity activity) {
        contentView = findContentView(activity);
        if (contentView != null)
            registerLayoutListener();
    }

    /**
     * 注册onGlobalLayout监听
     */
    private void registerLayoutListener() {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private View findContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * 移除onGlobalLayout监听
     */
    public void unregisterLayoutListener() {
        // Removal runs only on Jelly Bean and later, so on older versions the listener stays
        // registered.
        if (contentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public void setKeyboardChangeListener(KeyboardChangeListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    @Override
    public void onGlobalLayout() {
        final boolean changed;
        final Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int currentHeight = r.height();
        // A zero height is ignored, so it can neither set the baseline nor count as a change.
        if (currentHeight == 0) {
            return;
        }
        if (lastHeight == 0) {
            changed = false;
            lastHeight = currentHeight;
            originalHeight = currentHeight;
        } else if (lastHeight != currentHeight) {
            changed = true;
            lastHeight = currentHeight;
            // Growth raises the baseline, for example after a rotation, so later heights are
            // compared against the new maximum.
            if (currentHeight > originalHeight) {
                originalHeight = currentHeight;
            }
        } else {
            changed = false;
        }
        if (changed) {
            // 高度变大了，则表示收起了软键盘，视为false，变小了表示弹出了软键盘，视为true
            final boolean show = originalHeight != currentHeight;
            final int diff = show ? (originalHeight - currentHeight) : 0;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardChange(show, diff);
            }
        }
    }

    public interface KeyboardChangeListener {
        void onKeyboardChange(boolean isKeyboardShowing, int keyboardHeight);
    }
}
