/*
 * Starts each added row displaced downward by the list height minus its top, so it rises into
 * place. Removed rows fade to transparent, and the base class restores the alpha afterwards.
 */
package com.pelvara.app.oa.core.views.recyclerview.animator;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Added items rise in from the bottom of the list, removed items fade out.
 */
public class BottomInAnimator extends BaseItemAnimator {

    public BottomInAnimator(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void preAnimateAdd(View view) {
        // The offset puts the view's top at the list's bottom edge; e.g. a list 1600 high and a
        // top of 400 give translationY 1200.
        view.setTranslationY(mRecyclerView.getHeight() - view.getTop());
    }

    @Override
    protected void animateAddTo(ViewPropertyAnimator animator) {
        animator.translationY(0f);
    }

    @Override
    protected void animateRemoveTo(View view, ViewPropertyAnimator animator) {
        animator.alpha(0f);
    }
}
