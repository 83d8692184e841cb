/*
 * RecyclerView decoration that reserves a band 30dp high above the first item of each run of equal
 * tags, then paints a grey background with the tag text in that band. It keeps its own copy of the
 * items, refreshed through setData or onDataChanged, and reads tags by adapter position, so that
 * copy must match the adapter's order. Grouping is off until setGroupingEnabled(true); while it is
 * off, no space is reserved and nothing is drawn.
 */
package com.pelvara.app.oa.networkdisk.view.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 按 {@link Tag#getTag()} 分组，在每组第一项上方画出分组标题
 */
public class GroupedTitleItemDecoration<T extends Tag> extends RecyclerView.ItemDecoration implements RecyclerViewDataSourceChangeObserver<T> {
    private List<T> data = new ArrayList<>();
    private boolean groupingEnabled;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GroupedTitleItemDecoration(List<T> data) {
        setData(data);
        backgroundPaint.setColor(Color.parseColor("#F5F5F5"));
        textPaint.setColor(Color.parseColor("#999999"));
    }

    public void setData(Collection<T> data) {
        // Copies the collection, so later changes to the caller's list go unseen until setData is
        // called again; null becomes an empty list.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<>(data);
    }

    public void setGroupingEnabled(boolean groupingEnabled) {
        this.groupingEnabled = groupingEnabled;
    }

    @Override
    public void onDataChanged(Collection<T> items) {
        setData(items);
    }

    /**
     * A position starts a group when it is the first item or its tag differs from the one before
     * it. Only neighbours are compared, so tags [A, A, B, A] give headers at 0, 2 and 3. A
     * position of -1, or one past the copied data, gives false.
     */
    private boolean isGroupFirst(int position) {
        if (!groupingEnabled || position < 0 || position >= data.size()) {
            return false;
        }
        String tag = data.get(position).getTag();
        return position == 0 || !TextUtils.equals(tag, data.get(position - 1).getTag());
    }

    private int titleHeight(View view) {
        // Converts 30dp to pixels; on a screen with density 3 this is 90.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, view.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition returns -1 for a view that is being removed, and isGroupFirst
        // rejects that value.
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, isGroupFirst(position) ? titleHeight(view) : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!isGroupFirst(position)) {
                continue;
            }
            int height = titleHeight(child);
            // The band fills the offset space reserved above the child, from bottom - height up to
            // the child's top.
            int bottom = child.getTop();
            c.drawRect(parent.getPaddingLeft(), bottom - height, parent.getWidth() - parent.getPaddingRight(), bottom, backgroundPaint);
            // Text size is 45% of the band height, for example 40.5px in a 90px band.
            textPaint.setTextSize(height * 0.45f);
            // Centres the text vertically: with a 90px band it goes up half the spare space, (90 -
            // 40.5) / 2 = 24.75, then up by the descent to move from the glyph bottom to the
            // baseline.
            float baseline = bottom - (height - textPaint.getTextSize()) / 2 - textPaint.descent();
            // String.valueOf prints a null tag as "null"; the text starts half a band height to
            // the right of the left padding.
            c.drawText(String.valueOf(data.get(position).getTag()), parent.getPaddingLeft() + height / 2f, baseline, textPaint);
        }
    }
}
