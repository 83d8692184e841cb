package com.pelvara.app.oa.projects.draggedviewpager;

/**
 * Decides which pages of a DraggedViewPager may be dragged, and onto which pages a dragged page
 * may be dropped.
 */
public interface PageDragSetting {

    boolean canDragPage(int pageIndex);

    boolean canSwapPage(int pageIndex);
}
