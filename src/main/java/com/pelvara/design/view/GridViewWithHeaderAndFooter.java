/*
 * Wraps the caller's adapter in HeaderFooterAdapter, which pads the cell count so that each header
 * and footer takes a whole grid row and the items end on a row boundary. Positions are split into
 * header, item and footer cells using the current column count. The first cell of a header or
 * footer row returns a FullWidthLayout holding that view, measured to the grid's inner width. The
 * rest of that row returns invisible PlaceholderViews that copy its height. The wrapper is made
 * only when some header or footer exists, so the add calls must come before setAdapter.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views above its items and footer views below them, each taking a whole
 * row. Headers and footers must be added before setAdapter.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        headerViews.add(v);
    }

    public void addFooterView(View v) {
        footerViews.add(v);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers or footers the adapter is passed on unwrapped, so views added after this
        // call do not appear.
        if (headerViews.isEmpty() && footerViews.isEmpty()) {
            super.setAdapter(adapter);
        } else {
            super.setAdapter(new HeaderFooterAdapter(adapter));
        }
    }

    private int getColumns() {
        // The floor of 1 keeps the row arithmetic below from dividing by zero or by a negative
        // column count.
        return Math.max(getNumColumns(), 1);
    }

    /**
     * Puts each header and footer in the first cell of its own row (drawn across the whole
     * width) followed by empty cells of the same height; the items fill the rows between, with
     * empty cells after the last item.
     */
    private class HeaderFooterAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        HeaderFooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // The grid observes only the wrapper, so changes in the wrapped adapter are forwarded
            // here; without this the grid would not refresh.
            adapter.registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return headerViews.size() * getColumns();
        }

        private int itemCells() {
            int count = adapter.getCount();
            int columns = getColumns();
            // The item count is rounded up to whole rows so that footers start on a fresh row.
            // Example: 7 items in 3 columns gives (7 + 2) / 3 * 3 = 9 cells, and the last 2 are
            // blank padding.
            return (count + columns - 1) / columns * columns;
        }

        @Override
        public int getCount() {
            return headerCells() + itemCells() + footerViews.size() * getColumns();
        }

        @Override
        public Object getItem(int position) {
            int itemPosition = position - headerCells();
            // Header, footer and padding cells have no item and give null.
            return itemPosition >= 0 && itemPosition < adapter.getCount() ? adapter.getItem(itemPosition) : null;
        }

        @Override
        public long getItemId(int position) {
            int itemPosition = position - headerCells();
            return itemPosition >= 0 && itemPosition < adapter.getCount() ? adapter.getItemId(itemPosition) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, footer and padding cells are disabled, so not every position is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int itemPosition = position - headerCells();
            return itemPosition >= 0 && itemPosition < adapter.getCount() && adapter.isEnabled(itemPosition);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int itemPosition = position - headerCells();
            if (itemPosition >= 0 && itemPosition < adapter.getCount()) {
                return adapter.getItemViewType(itemPosition);
            }
            // IGNORE_ITEM_VIEW_TYPE keeps the grid from recycling header, footer and padding cells
            // into item positions.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int columns = getColumns();
            int itemPosition = position - headerCells();
            if (itemPosition >= 0 && itemPosition < adapter.getCount()) {
                return adapter.getView(itemPosition, convertView, parent);
            }
            View rowView = null;
            if (position < headerCells()) {
                // The header index is the position divided by the column count; with 3 columns,
                // positions 3, 4 and 5 belong to the second header.
                rowView = headerViews.get(position / columns);
            } else if (itemPosition >= itemCells()) {
                // Footer rows are counted from the end of the padded item block. Padding cells,
                // whose itemPosition is at least the item count but below itemCells, fall through
                // with rowView null and become zero-height placeholders.
                rowView = footerViews.get((itemPosition - itemCells()) / columns);
            }
            // Only the first column of a row holds the real header or footer view.
            if (rowView != null && position % columns == 0) {
                FullWidthLayout container = new FullWidthLayout(getContext());
                // A view can have only one parent, and a new container is built each time this
                // cell is shown, so the view is first removed from its old container.
                if (rowView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) rowView.getParent()).removeView(rowView);
                }
                container.addView(rowView);
                return container;
            }
            View placeholder = new PlaceholderView(getContext(), rowView);
            // Placeholders stay invisible so that only the full-width container shows in that row.
            placeholder.setVisibility(INVISIBLE);
            return placeholder;
        }
    }

    /**
     * Cell that takes the whole width of the grid.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The cell is measured to the grid's width minus its horizontal padding, so it spans
            // the row instead of one column.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Empty cell as tall as the header or footer of its row.
     */
    private static class PlaceholderView extends View {
        private final View rowView;

        PlaceholderView(Context context, View rowView) {
            super(context);
            this.rowView = rowView;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is copied from the row's header or footer so that this cell does not
            // change the row's height; padding cells have no row view and get height 0.
            int height = rowView == null ? 0 : rowView.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
