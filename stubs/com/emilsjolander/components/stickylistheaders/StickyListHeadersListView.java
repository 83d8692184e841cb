/*
 * Wraps a StickyListHeadersAdapter so that each section's first row carries its header. After the
 * children are drawn, it paints the header of the first visible row's section over the top of the
 * list, and it reuses that header view until the section id changes. When the second child starts
 * a new section, the painted header moves up by min(0, that child's top minus the header height):
 * a child at top 30 under a 50-pixel header moves it up 20. The painted header is never added as a
 * child, so it receives no touch events.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Stand-in for StickyListHeaders 1.x (not served): a ListView that, given a
 * {@link StickyListHeadersAdapter}, shows each section's header above the section's first row
 * (rows are {@link WrapperView}s) and keeps the header of the section at the top drawn over the
 * list while it scrolls (setAreHeadersSticky(false) turns that off; setHeaderOffset moves it down
 * by so many pixels, e.g. below a bar drawn over the list). Other adapters are shown
 * as a plain ListView shows them.
 */
public class StickyListHeadersListView extends ListView {

    private boolean areHeadersSticky = true;
    private AdapterWrapper wrapper;
    private View stickyHeader;
    private long stickyHeaderId = Long.MIN_VALUE;
    private int headerOffset;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAreHeadersSticky(boolean sticky) {
        this.areHeadersSticky = sticky;
        invalidate();
    }

    public void setHeaderOffset(int offset) {
        this.headerOffset = offset;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        stickyHeader = null;
        stickyHeaderId = Long.MIN_VALUE;
        if (adapter instanceof StickyListHeadersAdapter) {
            wrapper = new AdapterWrapper((StickyListHeadersAdapter) adapter);
            super.setAdapter(wrapper);
        } else {
            wrapper = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!areHeadersSticky || wrapper == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0 || first >= wrapper.getCount()) {
            return;
        }
        long id = wrapper.delegate.getHeaderId(first);
        if (stickyHeader == null || id != stickyHeaderId) {
            stickyHeader = wrapper.delegate.getHeaderView(first, stickyHeader, this);
            stickyHeaderId = id;
        }
        if (stickyHeader == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
        int offset = 0;
        int next = first + 1;
        if (next < wrapper.getCount() && getChildCount() > 1 && wrapper.delegate.getHeaderId(next) != id) {
            View nextRow = getChildAt(1);
            offset = Math.min(0, nextRow.getTop() - stickyHeader.getMeasuredHeight());
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + headerOffset + offset);
        canvas.clipRect(0, 0, width, stickyHeader.getMeasuredHeight());
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /** Wraps each row in a WrapperView with the header of a section's first row. */
    private final class AdapterWrapper implements WrapperListAdapter {

        final StickyListHeadersAdapter delegate;

        AdapterWrapper(StickyListHeadersAdapter delegate) {
            this.delegate = delegate;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return delegate;
        }

        private boolean startsSection(int position) {
            return position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WrapperView row = convertView instanceof WrapperView ? (WrapperView) convertView : new WrapperView(getContext());
            View item = delegate.getView(position, row.item, row);
            View header = null;
            if (startsSection(position)) {
                header = delegate.getHeaderView(position, row.header, row);
            }
            row.update(item, header);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return delegate.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return delegate.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            delegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            delegate.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return delegate.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return delegate.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return delegate.isEmpty();
        }
    }
}
