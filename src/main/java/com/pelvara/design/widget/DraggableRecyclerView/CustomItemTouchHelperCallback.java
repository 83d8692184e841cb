package com.pelvara.design.widget.DraggableRecyclerView;

// SHELL
public class CustomItemTouchHelperCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {
    public CustomItemTouchHelperCallback(ItemTouchHelperAdapter a) {}
    public int getMovementFlags(android.support.v7.widget.RecyclerView r, android.support.v7.widget.RecyclerView.ViewHolder h) { return 0; }
    public boolean onMove(android.support.v7.widget.RecyclerView r, android.support.v7.widget.RecyclerView.ViewHolder h, android.support.v7.widget.RecyclerView.ViewHolder t) { return false; }
    public void onSwiped(android.support.v7.widget.RecyclerView.ViewHolder h, int d) {}
}
