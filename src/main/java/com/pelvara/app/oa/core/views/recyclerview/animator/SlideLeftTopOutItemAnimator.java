/*
 * Fades added rows from transparent to opaque. Removed rows move left by the list width and up by
 * their own bottom while fading out, and the base class resets all three properties at the end.
 */
package com.pelvara.app.oa.core.views.recyclerview.animator;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Added items fade in, removed items slide out towards the top left corner.
 */
public class SlideLeftTopOutItemAnimator extends BaseItemAnimator {

    public SlideLeftTopOutItemAnimator(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void preAnimateAdd(View view) {
        view.setAlpha(0f);
    }

    @Override
    protected void animateAddTo(ViewPropertyAnimator animator) {
        animator.alpha(1f);
    }

    @Override
    protected void animateRemoveTo(View view, ViewPropertyAnimator animator) {
        // Moving up by getBottom brings the view's bottom edge to the list's top; e.g. bottom 500
        // gives translationY -500.
        animator.translationX(-mRecyclerView.getWidth()).translationY(-view.getBottom()).alpha(0f);
    }
}
