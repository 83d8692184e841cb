/*
 * A FloatingActionButton behavior that slides the button down out of view when nested vertical
 * scrolling consumes downward movement, and slides it back when scrolling consumes upward
 * movement. onNestedScroll chooses the direction from dyConsumed and the button's visibility.
 * slideOut runs a translation animation whose listener keeps animatingOut in step, so a second
 * slide-out is not started while one is running. slideIn makes the button visible again and
 * animates its translation back to zero.
 */
package com.pelvara.app.oa.crm.animator;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ScrollAwareFabBehavior extends FloatingActionButton.Behavior {

	/**
	 * Shared by every instance; both slide animations use the same easing curve.
	 */
	private static final Interpolator interpolator = new FastOutSlowInInterpolator();
	/**
	 * True only between the start and the end or cancel of a slide-out, and read by onNestedScroll
	 * to avoid restarting it.
	 */
	private boolean animatingOut = false;

	/**
	 * Both arguments are ignored; the constructor exists so the behavior can be created from a
	 * layout attribute.
	 */
	public ScrollAwareFabBehavior(Context context, AttributeSet attrs) {

	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		// A positive dyConsumed hides and a negative one shows; zero does nothing. The visibility
		// checks make each branch run only from the opposite state.
		if (dyConsumed > 0 && !this.animatingOut && child.getVisibility() == View.VISIBLE) {
			// User scrolled down and the FAB is currently visible -> hide the FAB
			slideOut(child);
		} else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
			// User scrolled up and the FAB is currently not visible -> show the FAB
			slideIn(child);
		}
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
		// Ensure we react to vertical scrolling
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
				|| super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
	}

	/**
	 * The button stays VISIBLE while it moves, and only the end callback hides it.
	 */
	private void slideOut(FloatingActionButton child) {
		final ViewPropertyAnimatorListener listener = new ViewPropertyAnimatorListener() {
			@Override
			public void onAnimationStart(View view) {
				animatingOut = true;
			}

			@Override
			public void onAnimationEnd(View view) {
				animatingOut = false;
				// Setting INVISIBLE here is what later lets the negative-dy branch of
				// onNestedScroll call slideIn.
				view.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(View view) {
				// A cancelled slide-out leaves the button visible at whatever translation it
				// reached, so the next downward scroll can slide it out again.
				animatingOut = false;
			}
		};

		// Moves the button down by its own height plus its bottom margin so it clears the screen
		// edge; for example, height 56 px plus margin 16 px gives a translation of 72 px.
		ViewCompat.animate(child).translationY(child.getHeight() + getBottomMargin(child)).setInterpolator(interpolator).withLayer().setListener(listener).start();
	}

	private void slideIn(FloatingActionButton child) {
		// Visibility must be restored first, since the button was left INVISIBLE at the end of
		// slideOut.
		child.setVisibility(View.VISIBLE);
		// Clearing the listener keeps the slide-out callbacks from firing for this animation, so
		// its end does not set the button INVISIBLE again.
		ViewCompat.animate(child).translationY(0.0F).setInterpolator(interpolator).withLayer().setListener(null).start();
	}

	/**
	 * Returns 0 when the layout params carry no margins.
	 */
	private int getBottomMargin(View v) {
		final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		return layoutParams instanceof ViewGroup.MarginLayoutParams
				? ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin
				: 0;
	}
}
