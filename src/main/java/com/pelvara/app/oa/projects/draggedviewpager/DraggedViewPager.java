/*
 * Each rebuild inflates one page view per controller page and one item view per entry of that
 * page's data, and adds long-click listeners that start a platform drag carrying a DragState. A
 * PageDragListener on every page auto-scrolls as the drag moves, applies a drop to the controller
 * before reporting it, and handles the drag end. dragActive and rebuildPending carry state from
 * the start and the drop to that end, and views are rebuilt only if data moved.
 */
package com.pelvara.app.oa.projects.draggedviewpager;

import android.content.ClipData;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;

import java.util.ArrayList;

/**
 * Pages side by side in a horizontal scroll, each with a vertical list of items, as a controller
 * supplies them. A long press drags an item to another place of any page, or a whole page to
 * another page position. Items go into the page's R.id.dvp_item_container, inside its
 * R.id.dvp_scroll_view. Near the edges the pager scrolls, at most once per page swap delay
 * sideways and once per item move delay up or down.
 */
public class DraggedViewPager extends HorizontalScrollView {

    /**
     * A share of the display width, not of this view's width; on a 1080 px display each page is
     * 918 px wide.
     */
    private static final float PAGE_WIDTH_RATIO = 0.85f;

    /**
     * The scroll view's single child; its child at index p is the view of controller page p until
     * the next rebuild.
     */
    private final LinearLayout pageContainer;
    private DraggedViewPagerController<?, ?> controller;
    private DraggedViewPagerListener listener;
    private PageDragSetting pageDragSetting;
    /**
     * Gates item drags only; page drags are checked against canDragedCount and pageDragSetting
     * instead.
     */
    private boolean isDragEnabled = true;
    /**
     * Starts at 0, so no page or item can be dragged before setCanDragedCount is called.
     */
    private int canDragedCount;
    /**
     * This and pageSwapDelay are milliseconds compared with SystemClock.uptimeMillis; at 0 the
     * pager scrolls on every drag location event inside an edge zone.
     */
    private int itemMoveDelay;
    private int pageSwapDelay;
    private long lastPageScroll;
    private long lastItemScroll;
    /**
     * Set by startDrag and cleared by the first DRAG_ENDED that onDragEnded sees, so the later
     * copies of that event return early.
     */
    private boolean dragActive;
    private boolean rebuildPending;

    /**
     * What is being dragged: a page (itemIndex -1) or an item of a page.
     */
    private static class DragState {
        final int page;
        final int itemIndex;

        DragState(int page, int itemIndex) {
            this.page = page;
            this.itemIndex = itemIndex;
        }
    }

    public DraggedViewPager(Context context) {
        this(context, null);
    }

    public DraggedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageContainer = new LinearLayout(context);
        pageContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(pageContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setController(DraggedViewPagerController<?, ?> controller) {
        this.controller = controller;
        notifyDataSetChanged();
    }

    public void setDraggedViewPagerListener(DraggedViewPagerListener listener) {
        this.listener = listener;
    }

    public void setPageDragSetting(PageDragSetting pageDragSetting) {
        this.pageDragSetting = pageDragSetting;
    }

    public void setIsDragEnabled(boolean isDragEnabled) {
        this.isDragEnabled = isDragEnabled;
    }

    /**
     * Only the first count pages can be dragged or receive a dragged page or item.
     */
    public void setCanDragedCount(int count) {
        this.canDragedCount = count;
    }

    public void setItemMoveDelay(int delay) {
        this.itemMoveDelay = delay;
    }

    public void setPageSwapDelay(int delay) {
        this.pageSwapDelay = delay;
    }

    /**
     * Rebuilds every page and item view from the controller.
     */
    public void notifyDataSetChanged() {
        pageContainer.removeAllViews();
        if (controller == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int pageWidth = (int) (getResources().getDisplayMetrics().widthPixels * PAGE_WIDTH_RATIO);
        // Positions are copied into finals for the listeners and stay fixed until the next
        // rebuild, so data changed outside a drag must be followed by notifyDataSetChanged.
        for (int p = 0; p < controller.getItems().size(); p++) {
            final int pagePosition = p;
            View pageView = inflater.inflate(controller.getPageLayoutId(), pageContainer, false);
            pageContainer.addView(pageView, new LinearLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewGroup itemContainer = pageView.findViewById(R.id.dvp_item_container);
            int itemCount = controller.getPageData(p).getData() == null ? 0 : controller.getPageData(p).getData().size();
            for (int i = 0; i < itemCount; i++) {
                final int itemPosition = i;
                View itemView = inflater.inflate(controller.getItemLayoutId(), itemContainer, false);
                itemContainer.addView(itemView);
                controller.bindItemView(itemView, pagePosition, itemPosition);
                itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long click unhandled, as when dragging is off
                        // or the page lies at or beyond canDragedCount.
                        return isDragEnabled && pagePosition < canDragedCount
                                && startDrag(v, new DragState(pagePosition, itemPosition));
                    }
                });
            }
            controller.bindPageView(pageView, pagePosition);
            pageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // isDragEnabled is not consulted here, and with no pageDragSetting no page can
                    // be dragged.
                    return pagePosition < canDragedCount && pageDragSetting != null
                            && pageDragSetting.canDragPage(pagePosition)
                            && startDrag(v, new DragState(pagePosition, -1));
                }
            });
            // Pages at or beyond canDragedCount get a listener too, so every page receives the
            // drag end; drops on those pages are refused in onDropped.
            pageView.setOnDragListener(new PageDragListener(pagePosition));
        }
    }

    /**
     * Marks the drag active and tells the listener before the platform drag begins; the clip data
     * carries nothing the drop uses, since everything it needs is in the local state.
     */
    private boolean startDrag(View view, DragState state) {
        dragActive = true;
        if (listener != null) {
            listener.onDragStarted();
        }
        return view.startDrag(ClipData.newPlainText("", ""), new DragShadowBuilder(view), state, 0);
    }

    /**
     * Example on one page [A,B,C,D]: B (index 1) dropped between the middles of C and D gives
     * findItemIndex 3, lowered to 2 because B's own view is still counted; size becomes 3, so
     * moveItem yields [A,C,B,D]. Dropped just above B's middle, the index stays 1 and nothing
     * moves.
     */
    private void onDropped(DragState state, int toPage, View pageView, float y) {
        if (toPage >= canDragedCount) {
            return;
        }
        if (state.itemIndex == -1) {
            // A page drop needs another target page that pageDragSetting.canSwapPage accepts;
            // dragging page 0 onto page 2 of A,B,C leaves B,C,A.
            if (state.page == toPage || pageDragSetting == null || !pageDragSetting.canSwapPage(toPage)) {
                return;
            }
            controller.movePage(state.page, toPage);
            if (listener != null) {
                listener.onDragItemMoved(state.page, toPage);
            }
        } else {
            int toIndex = findItemIndex(pageView, y);
            if (state.page == toPage && toIndex > state.itemIndex) {
                toIndex -= 1;
            }
            if (controller.getPageData(toPage).getData() == null) {
                controller.getPageData(toPage).setData(new ArrayList());
            }
            int size = controller.getPageData(toPage).getData().size();
            if (state.page == toPage) {
                // The item leaves its own list first, so the list is one shorter for it.
                size -= 1;
            }
            toIndex = Math.min(toIndex, size);
            if (state.page == toPage && state.itemIndex == toIndex) {
                return;
            }
            controller.moveItem(state.page, state.itemIndex, toPage, toIndex);
            if (listener != null) {
                listener.onDragItemMovedAcrossPages(state.page, state.itemIndex, toPage, toIndex);
            }
        }
        // The views are rebuilt once the drag has ended, since they still take part in it.
        rebuildPending = true;
    }

    private void onDragEnded() {
        if (!dragActive) {
            return;
        }
        dragActive = false;
        if (listener != null) {
            listener.onDragEnded();
        }
        if (rebuildPending) {
            rebuildPending = false;
            // post runs the rebuild after the current delivery of DRAG_ENDED to the other pages
            // has finished.
            post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The index of the first item whose middle lies below y (page coordinates), or the item count.
     */
    private int findItemIndex(View pageView, float y) {
        ViewGroup itemContainer = pageView.findViewById(R.id.dvp_item_container);
        int[] pageLocation = new int[2];
        int[] itemLocation = new int[2];
        pageView.getLocationOnScreen(pageLocation);
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);
            child.getLocationOnScreen(itemLocation);
            // Item middle measured from the page's top on screen, so scrolling inside
            // dvp_scroll_view is taken into account; with the page at 200, an item at 260 and 80
            // high has its middle at 100, and a drop at y 90 returns that item.
            float middle = itemLocation[1] - pageLocation[1] + child.getHeight() / 2f;
            if (y < middle) {
                return i;
            }
        }
        return itemContainer.getChildCount();
    }

    private void autoScroll(View pageView, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The sideways zone is 15% of the page width; with 918 px pages in a 1080 px pager, it
        // scrolls right one page once the finger passes 1080 - 137.7 = 942.3 px.
        float edge = pageView.getWidth() * 0.15f;
        float pageLeft = pageView.getLeft() - getScrollX();
        float screenX = pageLeft + x;
        if (now - lastPageScroll >= pageSwapDelay) {
            if (screenX > getWidth() - edge) {
                smoothScrollBy(pageView.getWidth(), 0);
                lastPageScroll = now;
            } else if (screenX < edge) {
                smoothScrollBy(-pageView.getWidth(), 0);
                lastPageScroll = now;
            }
        }
        View scrollView = pageView.findViewById(R.id.dvp_scroll_view);
        // This check is separate from the sideways one, so one event can scroll both ways; a page
        // without dvp_scroll_view never scrolls vertically.
        if (scrollView != null && now - lastItemScroll >= itemMoveDelay) {
            // The vertical zone is 10% of the page height and each step scrolls by that much: a
            // 1500 px page scrolls 150 px once y passes 1350.
            float vEdge = pageView.getHeight() * 0.1f;
            if (y > pageView.getHeight() - vEdge) {
                scrollView.scrollBy(0, (int) vEdge);
                lastItemScroll = now;
            } else if (y < vEdge) {
                scrollView.scrollBy(0, (int) -vEdge);
                lastItemScroll = now;
            }
        }
    }

    private class PageDragListener implements OnDragListener {
        private final int pagePosition;

        PageDragListener(int pagePosition) {
            this.pagePosition = pagePosition;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            if (!(event.getLocalState() instanceof DragState)) {
                return false;
            }
            DragState state = (DragState) event.getLocalState();
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    autoScroll(v, event.getX(), event.getY());
                    break;
                case DragEvent.ACTION_DROP:
                    onDropped(state, pagePosition, v, event.getY());
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Every page hears the end; it is reported once.
                    onDragEnded();
                    break;
                default:
                    break;
            }
            // Returning true, also for DRAG_STARTED, keeps the page receiving the drag's later
            // events, including DROP and DRAG_ENDED.
            return true;
        }
    }
}
