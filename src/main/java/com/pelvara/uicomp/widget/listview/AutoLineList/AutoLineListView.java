/*
 * Builds a vertical stack of rows from an adapter, where each row is a horizontal LinearLayout. A
 * row holds either one full-line item at the view's full width or up to two other items at half
 * width. refreshView clears all rows and rebuilds them; setAdapter, notifyDataChanged and a change
 * in width each trigger it. Each item view carries its item as its tag, so later items can check
 * whether a row's occupant is full-line.
 */
package com.pelvara.uicomp.widget.listview.AutoLineList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AutoLineListView extends LinearLayout {
    private AutoLineListAdapter mAdapter;
    private Context mContext;
    private int width = 0;
    AutoLineItemClickListener mListener;

    public AutoLineListView(Context context) {
        super(context);
        initView(context);
    }

    public AutoLineListView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    private void refreshView() {
        // The width is read at refresh time. Before the first layout getWidth returns 0, so the
        // rows are built again once the view has its width (onSizeChanged).
        width = getWidth();
        // Every refresh rebuilds the rows, so those of an earlier pass and their items are dropped.
        for (int r = 0; r < getChildCount(); r++) {
            ((LinearLayout) getChildAt(r)).removeAllViews();
        }
        removeAllViews();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                AutoLineItem item = mAdapter.getItem(i);
                int count = getChildCount();
                LinearLayout lin;
                // The first item creates the first row, and every later item goes into the last
                // row or opens a new one.
                if (count == 0) {
                    lin = new LinearLayout(mContext);
                    addView(lin);
                } else {
                    lin = (LinearLayout) getChildAt(count - 1);
                }
                int childCount = lin.getChildCount();
                if (childCount == 0) {
                    lin.addView(createView(item, i));
                } else if (childCount == 1) {
                    AutoLineItem subitem = (AutoLineItem) lin.getChildAt(0).getTag();
                    // A new row starts when either the row's single item or the new item is
                    // full-line, so a full-line item never shares a row. Example: half, half,
                    // full, half gives the rows [half, half], [full], [half].
                    if (subitem.isFullLine()) {
                        LinearLayout temp = new LinearLayout(mContext);
                        temp.addView(createView(item, i));
                        addView(temp);
                    } else {
                        if (item.isFullLine()) {
                            LinearLayout temp = new LinearLayout(mContext);
                            temp.addView(createView(item, i));
                            addView(temp);
                        } else {
                            lin.addView(createView(item, i));
                        }
                    }
                } else if (childCount == 2) {
                    // A row that already holds two items is complete, so the next item opens a new
                    // row.
                    LinearLayout temp = new LinearLayout(mContext);
                    temp.addView(createView(item, i));
                    addView(temp);
                }
            }
        }
    }

    private View createView(AutoLineItem item, int position) {
        View mView = item.getView();
        mView.setTag(item);
        // Each view gets a listener built from this view and the item's adapter position.
        mView.setOnClickListener(new AutoLineViewClickListener(this, position));
        // Full-line items take the whole width read at refresh and other items take half of it.
        // Integer division drops one pixel when the width is odd.
        mView.setLayoutParams(item.isFullLine() ? new LayoutParams(width, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(width / 2, LayoutParams.WRAP_CONTENT));
        return mView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // Item widths depend only on the view's width, so only a width change triggers a
            // rebuild. The rebuild is posted so it runs after the size change rather than during
            // it.
            post(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });
        }
    }

    public void setAdapter(AutoLineListAdapter mAdapter) {
        this.mAdapter = mAdapter;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        refreshView();
    }

    /**
     * This overloads View.setOnClickListener with a different parameter type and only stores the
     * listener in mListener.
     */
    public void setOnClickListener(AutoLineItemClickListener listener) {
        mListener = listener;
    }
}
