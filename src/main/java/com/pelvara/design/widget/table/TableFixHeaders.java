/*
 * Creates every cell of a BaseTableAdapter as a child at once, with no recycling. rebuild adds the
 * body cells, then the header row (row -1), the header column (column -1) and the corner,
 * recording each cell's row and column in positions at the same index it has in cells. onMeasure
 * sums every width and height, headers included, into totalWidth and totalHeight; onLayout clamps
 * the scroll to those totals and places body cells shifted by scrollX and scrollY, while header
 * cells stay fixed on one axis. Dragging changes the scroll through scrollBy, and any adapter
 * change notification runs rebuild.
 */
package com.pelvara.design.widget.table;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Table that scrolls in both directions while its header row stays at the top and its header
 * column at the left. Cells come from a BaseTableAdapter, each with the width of its column and
 * the height of its row.
 */
public class TableFixHeaders extends ViewGroup {

    private BaseTableAdapter adapter;
    /**
     * Kept parallel to positions: the cell at index i here has the row and column stored in
     * positions.get(i).
     */
    private final List<View> cells = new ArrayList<>();
    private final List<int[]> positions = new ArrayList<>();
    /**
     * Body scroll offset in pixels, held here and applied in onLayout; the view's own built-in
     * scroll is not used.
     */
    private int scrollX;
    private int scrollY;
    private int totalWidth;
    private int totalHeight;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private final int touchSlop;

    /**
     * Rebuilds every cell whenever the adapter calls notifyDataSetChanged.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseTableAdapter adapter) {
        // Unregisters from the old adapter so its changes stop rebuilding this table.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the top-left corner.
        scrollX = 0;
        scrollY = 0;
        rebuild();
    }

    /**
     * Body cells first, then the header row, the header column and the corner, so the headers
     * are drawn over the body.
     */
    private void rebuild() {
        // Drops every cell; the adapter is asked for each view again, with no convertView passed.
        removeAllViews();
        cells.clear();
        positions.clear();
        if (adapter == null) {
            return;
        }
        int rows = adapter.getRowCount();
        int columns = adapter.getColumnCount();
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                addCell(row, column);
            }
        }
        for (int column = 0; column < columns; column++) {
            addCell(-1, column);
        }
        for (int row = 0; row < rows; row++) {
            addCell(row, -1);
        }
        // The corner is added last so it sits over both header strips.
        addCell(-1, -1);
        requestLayout();
    }

    private void addCell(int row, int column) {
        View view = adapter.getView(row, column, null, this);
        // A plain empty View fills any cell the adapter returns null for, so cells and positions
        // stay the same length.
        if (view == null) {
            view = new View(getContext());
        }
        cells.add(view);
        positions.add(new int[]{row, column});
        addView(view, new LayoutParams(adapter.getWidth(column), adapter.getHeight(row)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        totalWidth = 0;
        totalHeight = 0;
        if (adapter != null) {
            // Both loops start at -1, so the header column's width and the header row's height are
            // part of the totals.
            for (int column = -1; column < adapter.getColumnCount(); column++) {
                totalWidth += adapter.getWidth(column);
            }
            for (int row = -1; row < adapter.getRowCount(); row++) {
                totalHeight += adapter.getHeight(row);
            }
            for (int i = 0; i < cells.size(); i++) {
                int[] position = positions.get(i);
                cells.get(i).measure(MeasureSpec.makeMeasureSpec(adapter.getWidth(position[1]), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(adapter.getHeight(position[0]), MeasureSpec.EXACTLY));
            }
        }
        // resolveSize lets the parent cap the view's size, while the table content can be larger
        // than the view.
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }
        // Clamping here rather than in scrollTo bounds every offset at the moment it is applied.
        clampScroll();
        int headerWidth = adapter.getWidth(-1);
        int headerHeight = adapter.getHeight(-1);
        for (int i = 0; i < cells.size(); i++) {
            int row = positions.get(i)[0];
            int column = positions.get(i)[1];
            // Header-column cells stay at x 0 and header-row cells at y 0; body cells start after
            // the header and move with the scroll. Column 2, with a header 80 px wide, 100 px
            // columns and scrollX 30, lands at 80 + 200 - 30 = 250.
            int left = column == -1 ? 0 : headerWidth + offsetOfColumn(column) - scrollX;
            int top = row == -1 ? 0 : headerHeight + offsetOfRow(row) - scrollY;
            cells.get(i).layout(left, top, left + adapter.getWidth(column), top + adapter.getHeight(row));
        }
    }

    private int offsetOfColumn(int column) {
        int offset = 0;
        // Sums the widths of the columns before this one, so column 0 gives 0; the work grows with
        // the column index on every call.
        for (int i = 0; i < column; i++) {
            offset += adapter.getWidth(i);
        }
        return offset;
    }

    private int offsetOfRow(int row) {
        int offset = 0;
        for (int i = 0; i < row; i++) {
            offset += adapter.getHeight(i);
        }
        return offset;
    }

    private void clampScroll() {
        // The largest scroll is the content size minus the view size; when the content fits, min
        // goes negative and max brings it back to 0.
        scrollX = Math.max(0, Math.min(scrollX, totalWidth - getWidth()));
        scrollY = Math.max(0, Math.min(scrollY, totalHeight - getHeight()));
    }

    /**
     * Scrolls the body (the headers move along one axis only), kept within the table.
     */
    @Override
    public void scrollTo(int x, int y) {
        scrollX = x;
        scrollY = y;
        // Only records the offset; the next layout clamps it and moves the cells.
        requestLayout();
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(scrollX + x, scrollY + y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Claims the gesture once either axis moves past the touch slop from the down
                // point, so taps still reach the cells.
                if (Math.abs(event.getX() - lastX) > touchSlop || Math.abs(event.getY() - lastY) > touchSlop) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving 10 px left scrolls the body 10 px right, so the content follows
                // the finger.
                scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return true;
    }
}
