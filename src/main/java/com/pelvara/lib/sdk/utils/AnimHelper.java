package com.pelvara.lib.sdk.utils;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Slides a floating button out below the bottom edge and back in.
 */
public class AnimHelper {

    public static void animateIn(View view, ViewPropertyAnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view).translationY(0).setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(200L).setListener(listener).start();
    }

    /**
     * Moves the view down by its height and bottom margin, so it leaves the screen.
     */
    public static void animateOut(View view, ViewPropertyAnimatorListener listener) {
        int margin = 0;
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            margin = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
        }
        ViewCompat.animate(view).translationY(view.getHeight() + margin).setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(200L).setListener(listener).start();
    }
}
