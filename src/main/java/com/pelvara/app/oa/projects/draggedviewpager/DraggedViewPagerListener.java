package com.pelvara.app.oa.projects.draggedviewpager;

/**
 * Reports the drags of a DraggedViewPager. A page drag reports onDragItemMoved with the page
 * positions, an item drag onDragItemMovedAcrossPages; both are framed by onDragStarted and
 * onDragEnded, and the controller's data is already moved when they are reported.
 */
public interface DraggedViewPagerListener {

    void onDragItemMoved(int from, int to);

    void onDragStarted();

    void onDragEnded();

    void onDragItemMovedAcrossPages(int fromPage, int fromIndex, int toPage, int toIndex);
}
