/*
 * Queues adds and removes as RecyclerView reports them and starts them together in
 * runPendingAnimations; subclasses only supply the start pose and the target property values. A
 * holder moves from a pending list to mRunning when its animation starts and leaves it in the end
 * listener. isRunning stays true while any of the three lists is non-empty, and each finish
 * dispatch is guarded by a successful list removal.
 */
package com.pelvara.app.oa.core.views.recyclerview.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator that animates added and removed items with the subclass's animations; moves and
 * changes are applied at once.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {
    protected final RecyclerView mRecyclerView;
    private final List<RecyclerView.ViewHolder> mPendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mPendingRemoves = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mRunning = new ArrayList<>();

    public BaseItemAnimator(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /** Puts a new item's view where its add animation starts. */
    protected abstract void preAnimateAdd(View view);

    /** Animates a new item's view to its place. */
    protected abstract void animateAddTo(ViewPropertyAnimator animator);

    /** Animates a removed item's view out. */
    protected abstract void animateRemoveTo(View view, ViewPropertyAnimator animator);

    private static void reset(View view) {
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Any animation still tracked for this holder is ended first, so the holder does not sit
        // in two queues at once.
        endAnimation(holder);
        mPendingRemoves.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // The start pose is set now, so the view already sits at its starting offset between this
        // call and runPendingAnimations.
        preAnimateAdd(holder.itemView);
        mPendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // Returning false with the finish already dispatched tells RecyclerView that no pending
        // run is needed; the view jumps straight to its new place.
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // The old holder is reported finished as the old one and a distinct new holder as the new
        // one; when both are the same holder it is reported once.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Removals start at once; adds are delayed by the remove duration when any removal ran in
        // this pass, so new rows appear after the old ones have left.
        boolean removals = !mPendingRemoves.isEmpty();
        for (RecyclerView.ViewHolder holder : mPendingRemoves) {
            start(holder, false, 0);
        }
        mPendingRemoves.clear();
        for (RecyclerView.ViewHolder holder : mPendingAdds) {
            start(holder, true, removals ? getRemoveDuration() : 0);
        }
        mPendingAdds.clear();
    }

    private void start(final RecyclerView.ViewHolder holder, final boolean add, long delay) {
        final View view = holder.itemView;
        ViewPropertyAnimator animator = view.animate();
        // Registered before the animation starts, so isRunning stays true until the end listener
        // removes it.
        mRunning.add(holder);
        if (add) {
            dispatchAddStarting(holder);
            animateAddTo(animator);
        } else {
            dispatchRemoveStarting(holder);
            animateRemoveTo(view, animator);
        }
        animator.setDuration(add ? getAddDuration() : getRemoveDuration()).setStartDelay(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the listener keeps this callback from firing for a later
                        // animation on the same view. reset returns alpha and translation to their
                        // defaults before the view may be reused.
                        view.animate().setListener(null);
                        reset(view);
                        // The removal check makes any second end callback for the same holder
                        // dispatch nothing.
                        if (mRunning.remove(holder)) {
                            if (add) dispatchAddFinished(holder);
                            else dispatchRemoveFinished(holder);
                            if (!isRunning()) dispatchAnimationsFinished();
                        }
                    }
                }).start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // Pending holders were never started, so they are reset and finished here; a started one
        // is left to its end listener.
        holder.itemView.animate().cancel();
        if (mPendingRemoves.remove(holder)) {
            reset(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdds.remove(holder)) {
            reset(holder.itemView);
            dispatchAddFinished(holder);
        }
        // Reports the end of all animations once nothing is pending or running.
        if (!isRunning()) dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !mPendingAdds.isEmpty() || !mPendingRemoves.isEmpty() || !mRunning.isEmpty();
    }

    @Override
    public void endAnimations() {
        // Copies are iterated because endAnimation removes holders from the pending lists while
        // looping.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRunning)) {
            holder.itemView.animate().cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingRemoves)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingAdds)) {
            endAnimation(holder);
        }
    }
}
