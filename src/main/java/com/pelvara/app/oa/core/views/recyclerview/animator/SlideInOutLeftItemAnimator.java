/*
 * Uses one list width as the horizontal offset both ways: added rows start that far left and move
 * to zero, and removed rows move that far left, past the list's left edge.
 */
package com.pelvara.app.oa.core.views.recyclerview.animator;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Added items slide in from the left, removed items slide out to the left.
 */
public class SlideInOutLeftItemAnimator extends BaseItemAnimator {

    public SlideInOutLeftItemAnimator(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void preAnimateAdd(View view) {
        // e.g. a 1080 wide list starts the row at translationX -1080, fully outside the visible
        // area.
        view.setTranslationX(-mRecyclerView.getWidth());
    }

    @Override
    protected void animateAddTo(ViewPropertyAnimator animator) {
        animator.translationX(0f);
    }

    @Override
    protected void animateRemoveTo(View view, ViewPropertyAnimator animator) {
        animator.translationX(-mRecyclerView.getWidth());
    }
}
