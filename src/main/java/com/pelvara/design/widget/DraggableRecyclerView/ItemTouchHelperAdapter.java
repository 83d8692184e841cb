package com.pelvara.design.widget.DraggableRecyclerView;

// SHELL
public interface ItemTouchHelperAdapter {
}
