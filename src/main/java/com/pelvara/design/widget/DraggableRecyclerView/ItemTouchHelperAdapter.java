package com.pelvara.design.widget.DraggableRecyclerView;

/**
 * Adapter side of CustomItemTouchHelperCallback: told about drags and swipes of its rows.
 */
public interface ItemTouchHelperAdapter {

    /**
     * A dragged row passed over another one; the adapter moves its item.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * A row was swiped away.
     */
    void onItemDismiss(int position);

    /**
     * The drag ended (the row was dropped).
     */
    default void onMoveFinished() {
    }

    /**
     * The drag ended, under the name some adapters use; called together with onMoveFinished.
     */
    default void onItemMoveCompleted() {
    }
}
