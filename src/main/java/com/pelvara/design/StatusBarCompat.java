/*
 * Static helpers colour or clear an activity's status bar, with separate paths by API level. From
 * Lollipop they set the window's own bar colour. On KitKat, setStatusBarColor puts a coloured view
 * of status-bar height at the top of the decor view and pushes the content down by that height,
 * and setTranslucent removes that view and margin. A decor tag of true marks that this view is in
 * place, and the two methods hand over through it. Below KitKat, setStatusBarColor does nothing
 * and setTranslucent only turns off fitsSystemWindows on the content's first child.
 */
package com.pelvara.design;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏control
 */

public class StatusBarCompat {

    private static final int TRANSPARENT = Color.parseColor("#00000000");

    /**
     * Reads the platform status_bar_height dimension in pixels and returns 0 when that resource is
     * not found.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;

        // 获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // 根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelOffset(resourceId);
        }

        return statusBarHeight;
    }

    public static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        ViewGroup mContentView = activity.findViewById(android.R.id.content);
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.KITKAT) {
            // From Lollipop the translucent flag is cleared again, and the bar background is drawn
            // in the given colour instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (currentAPIVersion >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusColor);
                View mChildView = mContentView.getChildAt(0);
                if (mChildView != null) {
                    // With an opaque coloured bar, the content is laid out below the bar rather
                    // than under it.
                    ViewCompat.setFitsSystemWindows(mChildView, true);
                }
            } else {
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                // A tag of true means an earlier call already put the coloured view at decor index
                // 0, so only its colour changes and the margin is not added twice.
                if (decorView.getTag() != null && decorView.getTag() instanceof Boolean && (Boolean) decorView.getTag()) {
                    View mStatusView = decorView.getChildAt(0);
                    if (mStatusView != null) {
                        mStatusView.setBackgroundColor(statusColor);
                    }
                } else {
                    int statusBarHeight = getStatusBarHeight(activity);
                    View mChildView = mContentView.getChildAt(0);
                    if (mChildView != null) {
                        ViewCompat.setFitsSystemWindows(mChildView, false);
                        // The cast expects the content child to have FrameLayout params.
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mChildView.getLayoutParams();
                        // Adds to any existing margin, so a top margin of 0 with a 72 px bar
                        // becomes 72.
                        lp.topMargin += statusBarHeight;
                        mChildView.setLayoutParams(lp);
                    }
                    View statusBarView = new View(activity);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                    lp.gravity = Gravity.TOP;
                    statusBarView.setLayoutParams(lp);
                    statusBarView.setBackgroundColor(statusColor);
                    // Index 0 is where both the tag check and setTranslucent look for this view.
                    decorView.addView(statusBarView, 0);
                    decorView.setTag(true);
                }
            }
        }
    }

    public static void setTranslucent(Activity activity) {
        setTranslucent(activity, false);
    }

    public static void setTranslucent(Activity activity, boolean isFull) {
        Window window = activity.getWindow();
        ViewGroup mContentView = activity.findViewById(android.R.id.content);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            // Turning off fitsSystemWindows lets the content extend under the bar at every API
            // level.
            ViewCompat.setFitsSystemWindows(mChildView, false);
        }
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = getStatusBarHeight(activity);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (currentAPIVersion >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int statusColor = TRANSPARENT;
                // isFull gives a fully transparent bar; otherwise adjustColorAlpha(TRANSPARENT,
                // 112) is used, and with all channels 0 that works out to opaque 0xFF000000.
                if (isFull) {
                    statusColor = TRANSPARENT;
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(statusColor);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    statusColor = adjustColorAlpha(TRANSPARENT, 112);
                    window.setStatusBarColor(statusColor);
                }
                if (mChildView != null) {
                    // Asks for the insets again so that the child's changed fitsSystemWindows
                    // setting takes effect.
                    ViewCompat.requestApplyInsets(mChildView);
                }
            } else {
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                if (decorView.getTag() != null && decorView.getTag() instanceof Boolean && (Boolean) decorView.getTag()) {
                    // Removes the coloured view that setStatusBarColor added and gives back the
                    // margin it took.
                    decorView.removeView(decorView.getChildAt(0));
                    mChildView = mContentView.getChildAt(0);
                    if (mChildView != null) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mChildView.getLayoutParams();
                        // The margin is only reduced when it is at least the bar height, so it
                        // cannot go negative; 72 with a 72 px bar drops to 0.
                        if (lp != null && lp.topMargin >= statusBarHeight) {
                            lp.topMargin -= statusBarHeight;
                            mChildView.setLayoutParams(lp);
                        }
                    }
                    // Clearing the tag lets a later setStatusBarColor add a new view and margin.
                    decorView.setTag(false);
                }
            }
        }
    }

    /**
     * Blends the RGB channels toward black by alpha/255, discards the input alpha and returns an
     * opaque colour: for 0xFF808080 and alpha 112, each channel is 128 × (1 − 112/255) ≈ 71.8,
     * which rounds to 72 and gives 0xFF484848.
     */
    private static int adjustColorAlpha(int color, int alpha) {
        float pa = alpha / 255f;
        float alphaValue = 1 - pa;
        float rBase = 0f;
        float gBase = 0f;
        float bBase = 0f;
        float r = (color & 0x00FF0000) >> 16;
        float g = (color & 0x0000FF00) >> 8;
        float b = color & 0x000000FF;
        r = rBase * pa + r * alphaValue;
        g = gBase * pa + g * alphaValue;
        b = bBase * pa + b * alphaValue;
        // Adding 0.5 before each int cast rounds to the nearest value instead of down.
        return (int) (r + 0.5) << 16 | 0xff000000 | (int) (g + 0.5) << 8 | (int) (b + 0.5);
    }
}
