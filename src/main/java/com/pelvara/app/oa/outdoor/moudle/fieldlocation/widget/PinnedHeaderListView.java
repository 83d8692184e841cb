package com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表: 滚动时当前分组的标题固定在顶部, 下一个标题到达时把它推上去
 */
public class PinnedHeaderListView extends ListView {

    /**
     * 列表的适配器实现它, 标出哪些位置是分组标题
     */
    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);
    }

    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updatePinnedView();
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(0, pinnedOffset);
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restore();
        }
    }

    private void updatePinnedView() {
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition();
        if (!(adapter instanceof PinnedSectionedHeaderAdapter) || adapter.getCount() == 0 || first == AbsListView.INVALID_POSITION) {
            pinnedView = null;
            return;
        }
        PinnedSectionedHeaderAdapter sections = (PinnedSectionedHeaderAdapter) adapter;
        int header = first;
        while (header >= 0 && !sections.isSectionHeader(header)) {
            header--;
        }
        if (header < 0) {
            pinnedView = null;
            return;
        }
        if (header != pinnedPosition || pinnedView == null) {
            pinnedView = adapter.getView(header, header == pinnedPosition ? pinnedView : null, this);
            pinnedPosition = header;
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(widthSpec, heightSpec);
            pinnedView.layout(getPaddingLeft(), 0, getPaddingLeft() + pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        }
        // The next section's header pushes the pinned one up when it reaches it.
        pinnedOffset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < adapter.getCount() && sections.isSectionHeader(position)) {
                int top = getChildAt(i).getTop();
                if (top < pinnedView.getHeight()) {
                    pinnedOffset = top - pinnedView.getHeight();
                }
                break;
            }
        }
    }
}
