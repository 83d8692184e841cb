/*
 * A vertical container that shows one row per section from a WorkbenchDataAdapter, or a single
 * empty image when there are none, and keeps those rows in step by observing the adapter. Rows are
 * rebound in place when the child count matches the section count, and rebuilt otherwise. A touch
 * down outside any row resets that row's drag grid, and onPause saves the workbench if the adapter
 * reports edits.
 */
package com.pelvara.app.oa.work.view;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.sortablegridview.DragGridView;
import com.pelvara.app.oa.work.WorkbenchController;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class WorkbenchGridView extends LinearLayout implements WorkbenchDataAdapter.Observer
{
    private WorkbenchDataAdapter mDataAdapter;

    public WorkbenchGridView(Context context)
    {
        this(context, null);
    }

    public WorkbenchGridView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WorkbenchGridView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // Both shorter constructors chain here, and the API 21 constructor also calls init.
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WorkbenchGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void inflateChildView()
    {
        // Nothing happens until setAdapter supplies an adapter.
        if (mDataAdapter == null)
            return;

        if (mDataAdapter.getSectionCount() == 0)
        {
            ImageView emptyView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.workbench_empty_layout, this, false);
            // The empty image is recognised as an ImageView in the first child slot, so it is
            // added only once.
            if (getChildCount() > 0 && getChildAt(0) instanceof ImageView)
            {
                PelvaraLog.debug("workbench", "EmptyView already attached");
            }
            else
            {
                removeAllViews();
                addView(emptyView);
            }
        }
        else if (getChildCount() > 0 && getChildAt(0) instanceof ImageView)
        {
            // Once sections exist, a leftover empty image in the first slot is removed before rows
            // are counted.
            removeViewAt(0);
        }

        if (mDataAdapter.getSectionCount() > 0)
        {
            // Equal counts mean each child is a section row, so each one is rebound through
            // getView's reuse path. Otherwise every child is dropped and all rows are inflated
            // anew; for example, 3 sections against 2 rows trigger a full rebuild.
            if (mDataAdapter.getSectionCount() == getChildCount())
            {
                for (int i = 0; i < mDataAdapter.getSectionCount(); i++)
                {
                    mDataAdapter.getView(i, getChildAt(i), this);
                }
            }
            else
            {
                removeAllViews();

                if (mDataAdapter != null && mDataAdapter.getSectionCount() > 0)
                {
                    for (int i = 0; i < mDataAdapter.getSectionCount(); i++)
                    {
                        addView(mDataAdapter.getView(i, null, this));
                    }
                }
            }
        }
    }

    private void init()
    {
        setOrientation(VERTICAL);
        // Dividers go only between rows, and the layout transition animates rows as they are added
        // and removed.
        setDividerDrawable(getResources().getDrawable(R.drawable.gap_horizontal_10dp));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setLayoutTransition(new LayoutTransition());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            for (int i = 0; i < getChildCount(); i++)
            {
                View child = getChildAt(i);
                int[] rawPosition = new int[2];
                child.getLocationOnScreen(rawPosition);

                // The comparisons are strict, so a touch exactly on a row's edge counts as outside
                // and resets that row's grid.
                if (ev.getRawX() > rawPosition[0] && ev.getRawY() > rawPosition[1]
                        && ev.getRawX() < rawPosition[0] + child.getWidth() && ev.getRawY() < rawPosition[1] + child.getHeight())
                {
                    PelvaraLog.debug("workbench", "click inside child  " + i);
                }
                else
                {
                    PelvaraLog.debug("workbench", "click outside child " + i);
                    DragGridView dragGridView = child.findViewById(R.id.grid_section);
                    if (dragGridView != null)
                        dragGridView.reset();
                }
            }
        }

        // Resetting happens before normal dispatch, so the touched row still receives the event.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDataChanged()
    {
        inflateChildView();
    }

    public void onPause()
    {
        // Requires an adapter set through setAdapter. It saves only when a hide or reorder marked
        // the adapter dirty, then clears the flag so the next pause does not save again.
        if (mDataAdapter.isDirty())
        {
            WorkbenchController.saveWorkbench(mDataAdapter.getWorkbenchToSave());
            mDataAdapter.setDirty(false);
        }
    }

    @Override
    public void onSectionRemoved(int position)
    {
        if (mDataAdapter.getSectionCount() > 0)
        {
            // Rebinding the row at this position lets getView drop the section if it emptied; when
            // no sections remain, the adapter signals a full data change instead.
            mDataAdapter.getView(position, getChildAt(position), this);
        }
    }

    public void setAdapter(WorkbenchDataAdapter adapter)
    {
        // A null adapter is ignored; a new adapter registers this view as an observer, and the
        // rows are built at once.
        if (adapter != null)
        {
            this.mDataAdapter = adapter;
            mDataAdapter.addObserver(this);
            inflateChildView();
        }

    }
}
