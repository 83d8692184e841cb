/*
 * Connects ItemTouchHelper to an ItemTouchHelperAdapter. Drag and swipe can each be switched off.
 * Moves and swipes are passed through as adapter positions. Once a drag that moved something is
 * released, the adapter gets both end-of-drag callbacks.
 */
package com.pelvara.design.widget.DraggableRecyclerView;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * ItemTouchHelper callback that passes drags (after a long press) and swipes to an
 * ItemTouchHelperAdapter. Both are on until turned off.
 */
public class CustomItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;
    private boolean dragEnabled = true;
    private boolean swipeEnabled = true;
    /**
     * Set by any onMove during the current drag, so the end is reported only after a real move,
     * not after a swipe or a drop in place.
     */
    private boolean moved;

    public CustomItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * Grids drag in all four directions; lists drag up and down and swipe sideways.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Grids get no swipe flags, so swiping does nothing in a grid even while it is
            // enabled.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter has to move its item itself. Returning true tells ItemTouchHelper that the
        // move took place.
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        moved = true;
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The row is already off screen, so the adapter has to remove the item at this position.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (moved) {
            // Cleared first so the next drag starts fresh; both callbacks follow in this order.
            moved = false;
            adapter.onMoveFinished();
            adapter.onItemMoveCompleted();
        }
    }
}
