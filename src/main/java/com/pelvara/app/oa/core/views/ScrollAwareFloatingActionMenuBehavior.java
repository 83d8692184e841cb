/*
 * A CoordinatorLayout behavior that slides a FloatingActionsMenu off the bottom when nested
 * content scrolls down, and back to its resting place when it scrolls up. onStartNestedScroll opts
 * into vertical scrolls, and onNestedScroll reads the consumed vertical delta to call hide or
 * show. Those two animators set the two flags that mark a running animation, so repeated scroll
 * events don't restart the same slide. The dependency and stop callbacks only log and defer to the
 * base class.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.pelvara.lib.sdk.log.PelvaraLog;

/**
 * Simple Behavior that will hide the Fab when the NestedScrollView scrolls down, and brings it
 * back when the NestedScrollView scrolls up.
 */

public class ScrollAwareFloatingActionMenuBehavior
        extends CoordinatorLayout.Behavior<FloatingActionsMenu> {

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String tag = this.getClass().getSimpleName();

    /**
     * Static, so every instance of this behavior uses the same interpolator.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * Set from the start of a show animation until it ends or is cancelled; while it is set,
     * onNestedScroll starts no new show.
     */
    private boolean showAnimating = false;

    /**
     * Mirrors showAnimating for the hide animation, and guards hide in the same way.
     */
    private boolean hideAnimating = false;

    /**
     * This constructor signature lets the behavior be named in layout XML and inflated by
     * CoordinatorLayout.
     */
    public ScrollAwareFloatingActionMenuBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        PelvaraLog.debug(tag, "ScrollAwareFloatingActionMenuBehavior");
    }

    private void show(final FloatingActionsMenu fab) {
        // A translation of zero returns the menu to its layout position, undoing any offset that
        // hide applied.
        ViewCompat.animate(fab)
                .translationY(0f)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(null)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        showAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        showAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        showAnimating = false;
                    }
                })
                .start();
    }

    private void hide(final FloatingActionsMenu fab) {
        // Get the Y position of this menu
        final int[] location = new int[2];
        fab.getLocationInWindow(location);
        final int y = location[1];
        // The offset is the menu's window Y plus its height plus 100 px. For example, a menu at
        // y=1700 that is 200 px tall moves down by 2000 px, so its top lands near 3700, far below
        // its old bottom edge at 1900.
        final int deltaY = y + fab.getHeight() + 100;

        ViewCompat.animate(fab)
                .translationY(deltaY)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        hideAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        hideAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        hideAnimating = false;
                    }
                })
                .start();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
        PelvaraLog.debug(tag, "layoutDependsOn " + String.valueOf(dependency.getClass()));
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
        PelvaraLog.debug(tag, "onDependentViewChanged (%d, %d)", dependency.getScrollX(), dependency.getScrollY());
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionsMenu child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        PelvaraLog.debug(tag, "onNestedScroll %d , %d", dyConsumed, dyUnconsumed);
        // A positive consumed dy means the content scrolled down. An expanded menu is collapsed
        // before it slides away.
        if (dyConsumed > 0 && !hideAnimating) {
            if (child.isExpanded()) {
                child.collapse();
            }
            hide(child);
        } else if (dyConsumed < 0 && !showAnimating) {
            show(child);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionsMenu child, View directTargetChild, View target, int nestedScrollAxes) {
        PelvaraLog.debug(tag, "onStartNestedScroll nestedScrollAxes = %d", nestedScrollAxes);
        // Accepting only an exact vertical axis mask is what routes those scrolls to
        // onNestedScroll; any other mask is left to the base class.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionsMenu child, View target) {
        // Ending a scroll resets neither the flags nor the position, so a hidden menu stays hidden
        // until an upward scroll.
        PelvaraLog.debug(tag, "onStopNestedScroll");
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }
}
