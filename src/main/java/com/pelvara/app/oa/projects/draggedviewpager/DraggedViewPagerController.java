/*
 * Keeps the caller's page list by reference, so the pager's drag moves change that list in place;
 * subclasses only bind views, while the layout getters and the two move methods are
 * package-private for the pager.
 */
package com.pelvara.app.oa.projects.draggedviewpager;

import android.view.View;

import com.pelvara.app.oa.projects.model.Page;

import java.util.List;

/**
 * Data side of a DraggedViewPager: the pages with their items, the layouts they are inflated from,
 * and the binding of each page and item view.
 */
public abstract class DraggedViewPagerController<P extends Page<I>, I> {

    private List<P> items;
    private int pageLayoutId;
    private int itemLayoutId;

    public DraggedViewPagerController(List<P> items, int pageLayoutId, int itemLayoutId) {
        this.items = items;
        this.pageLayoutId = pageLayoutId;
        this.itemLayoutId = itemLayoutId;
    }

    public abstract void bindPageView(View pageView, int pagePosition);

    public abstract void bindItemView(View itemView, int pagePosition, int itemPosition);

    public List<P> getItems() {
        return items;
    }

    public P getPageData(int pagePosition) {
        return items.get(pagePosition);
    }

    public I getItemData(int pagePosition, int itemPosition) {
        return items.get(pagePosition).getData().get(itemPosition);
    }

    int getPageLayoutId() {
        return pageLayoutId;
    }

    int getItemLayoutId() {
        return itemLayoutId;
    }

    /**
     * Removes first, then inserts into the shorter list: moving 0 to 2 in [A,B,C] gives [B,C,A].
     */
    void movePage(int from, int to) {
        items.add(to, items.remove(from));
    }

    /**
     * Expects the target page's data list to exist, which the pager creates when it is null; for a
     * move within one page, toIndex counts positions after the removal.
     */
    void moveItem(int fromPage, int fromIndex, int toPage, int toIndex) {
        I item = items.get(fromPage).getData().remove(fromIndex);
        items.get(toPage).getData().add(toIndex, item);
    }
}
