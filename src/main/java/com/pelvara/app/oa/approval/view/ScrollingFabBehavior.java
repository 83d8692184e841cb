/*
 * Hides a LinearLayout with an animation when the AppBarLayout it depends on moves up past the
 * top, and shows it again when the bar comes back. The coordinator calls onDependentViewChanged
 * whenever the bar moves. hideFab and showFab share one pair of animations loaded in the
 * constructor and coordinate through the view's current animation and its listeners, so a show can
 * cut a running hide short.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;

/**
 * 根据 AppBarLayout 的位置显示或隐藏视图
 */

public class ScrollingFabBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    /**
     * Loaded once per behavior instance and reused on every show and hide, so each start restarts
     * the same Animation object.
     */
    Animation showAnimation;
    Animation hideAnimation;

    /**
     * CoordinatorLayout uses this (Context, AttributeSet) constructor when the behavior is named
     * in a layout attribute.
     */
    public ScrollingFabBehavior(Context context, AttributeSet attrs) {
        showAnimation = AnimationUtils.loadAnimation(context,
                R.anim.anim_profile_in);
        hideAnimation = AnimationUtils.loadAnimation(context,
                R.anim.anim_profile_out);
    }

    /**
     * 8 is the value of View.GONE. Starts the hide animation unless the view is already GONE or
     * already hiding; the listener is set again on each call because showFab may have cleared it.
     */
    private void hideFab(final View view) {
        // 如果本视图已经隐藏，直接退出
        if (8 == view.getVisibility())
            return;
        // The hide animation is already running on this view
        if (view.getAnimation() == hideAnimation && !hideAnimation.hasEnded())
            return;
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view stays VISIBLE until the hide animation ends. A showFab call during that
                // time removes this listener and starts the show animation instead.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(hideAnimation);
    }

    private void showFab(final View view) {
        // 如果本视图已经处于显示的过程中或者已经显示，直接退出
        if (View.VISIBLE == view.getVisibility()) {
            if (view.getAnimation() != hideAnimation || hideAnimation.hasEnded())
                return;
            // A running hide is being interrupted. Clearing its listener stops it from setting
            // GONE when it ends, and the show animation started below replaces it on the view.
            hideAnimation.setAnimationListener(null);
        }
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is restored as soon as the show starts, so a GONE view is visible
                // while the animation plays.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(showAnimation);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, LinearLayout child, View dependency) {
        // Any AppBarLayout in the coordinator becomes a dependency.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, LinearLayout child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            final AppBarLayout appBarLayout = (AppBarLayout) dependency;
            // A negative top means the bar has scrolled partly or fully up, and 0 means fully
            // expanded. Each bar movement calls hide or show again, and their early returns keep
            // repeated calls from restarting animations.
            if (appBarLayout.getTop() < 0) {
                // poped up
                hideFab(child);
            } else {
                // pushed down
                showFab(child);
            }
            // Returned for any AppBarLayout dependency, whichever branch ran.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Adds nothing to the base behavior.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        // Nested scrolls are accepted only when the axes are exactly vertical. Hiding and showing
        // depend only on the bar's position, not on this result.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
