/*
 * Shows a fixed list of prebuilt views as pager pages, adding and removing the same view objects
 * rather than creating new ones.
 */
package com.pelvara.oa.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over fixed views (the emoticon pages of the chat input).
 */
public class ViewPaperAdapter extends PagerAdapter {
    private final List<View> pages;

    public ViewPaperAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of failing.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent; detaching first keeps addView from throwing
        // IllegalStateException when the pager re-adds a page it still held.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
