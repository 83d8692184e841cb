/*
 * A base view for a wheel picker that holds the current item index and a drag offset, while
 * subclasses supply the item size and do the drawing. Touch input flows through onTouchEvent. A
 * press records its y, and a move past the touch slop starts a scroll that adds to
 * mScrollingOffset. doScroll then turns whole item sizes into calls to changeCurrentItem, which
 * tells the changing listeners. On release, a leftover offset beyond half an item moves one more
 * item and the offset resets. A release with no scroll is a tap, which onTap maps to an index
 * through indexAt.
 */
package com.pelvara.design.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelvara.design.widget.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel of items, one of them current. Dragging moves the items one item size per step and
 * changes the current item as it goes; a tap on an item reports it to the clicking listeners. A
 * cyclic wheel wraps from its last item to its first.
 */
public abstract class AbstractWheel extends View {

    /**
     * Number of item rows a subclass sizes and draws with until setVisibleItems changes it.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    protected int mCurrentItem = 0;
    protected int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    protected boolean mIsCyclic = false;
    protected WheelViewAdapter mViewAdapter;
    /**
     * Pixels the items are moved from their rest position by the running drag.
     */
    protected int mScrollingOffset;

    /**
     * Set once the gesture passes the touch slop and cleared on up or cancel; until then moves
     * change nothing.
     */
    private boolean mIsScrollingPerformed;
    /**
     * Y of ACTION_DOWN, the fixed point the slop test measures from.
     */
    private float mDownY;
    /**
     * Y of the last move applied, so each move adds only its own delta to the offset.
     */
    private float mLastY;
    /**
     * Platform touch slop in pixels for this display, read once in the constructor.
     */
    private final int mTouchSlop;

    /**
     * Plain lists, so adding a listener twice gets it called twice, and remove drops one
     * occurrence.
     */
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<>();

    /**
     * Both callbacks only redraw: a change in item count does not re-measure the view or adjust
     * mCurrentItem.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }

        @Override
        public void onInvalidated() {
            invalidate();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Size of one item along the wheel.
     */
    protected abstract int getItemDimension();

    public WheelViewAdapter getViewAdapter() {
        return mViewAdapter;
    }

    /**
     * Replaces the items; the current index stays.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Unregister from the old adapter first so its data changes stop redrawing this wheel.
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        // Layout is requested because a subclass's measured size can depend on the adapter's
        // items.
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return mVisibleItems;
    }

    public void setVisibleItems(int count) {
        // The count is stored as given; only a new layout is requested, since the subclass's
        // measured height uses it.
        mVisibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes the item current and tells the changing listeners. An index outside the items wraps
     * on a cyclic wheel and is ignored otherwise. The change is immediate either way.
     */
    public void setCurrentItem(int index, boolean animated) {
        // Drops any drag offset so the new item is drawn at rest; a drag still under way continues
        // from zero offset.
        mScrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    /**
     * Does nothing with no items. In-range indexes are used as given; out-of-range ones wrap on a
     * cyclic wheel and are dropped otherwise. Listeners hear only a real change, in the order old
     * then new.
     */
    private void changeCurrentItem(int index) {
        int itemCount = itemCount();
        if (itemCount == 0) {
            return;
        }
        if (index < 0 || index >= itemCount) {
            if (!mIsCyclic) {
                return;
            }
            // The added itemCount undoes Java's negative remainder: with 10 items, -3 gives (-3 +
            // 10) % 10 = 7, and 23 gives (3 + 10) % 10 = 3.
            index = ((index % itemCount) + itemCount) % itemCount;
        }
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            notifyChangingListeners(old, mCurrentItem);
        }
    }

    protected int itemCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    /**
     * The item index at the given place from the current one, wrapped on a cyclic wheel, or -1
     * when there is no item there.
     */
    protected int indexAt(int offsetFromCurrent) {
        // Example: current 1, offset -3, 10 items gives -2, which becomes 8 when cyclic and -1
        // when not. A cyclic wheel with fewer items than slots repeats indexes.
        int itemCount = itemCount();
        int index = mCurrentItem + offsetFromCurrent;
        if (index >= 0 && index < itemCount) {
            return index;
        }
        if (mIsCyclic && itemCount > 0) {
            return ((index % itemCount) + itemCount) % itemCount;
        }
        return -1;
    }

    public boolean isCyclic() {
        return mIsCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.mIsCyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    /**
     * The list is iterated directly, so a callback should not add or remove changing listeners
     * while it runs.
     */
    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes every event, so they never reach a parent's
        // onTouchEvent.
        if (!isEnabled() || itemCount() == 0) {
            return true;
        }
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = y;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the wheel has
                    // been pressed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The move that crosses the slop still has mLastY at the down point, so its whole
                // distance counts: with a down at 100 and slop 16, a move to 120 adds 20.
                if (!mIsScrollingPerformed && Math.abs(y - mDownY) > mTouchSlop) {
                    mIsScrollingPerformed = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (mIsScrollingPerformed) {
                    // Positive means the finger moved down. The int cast drops each event's
                    // fraction, and mLastY still advances, so many tiny moves add nothing.
                    mScrollingOffset += (int) (y - mLastY);
                    mLastY = y;
                    doScroll();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsScrollingPerformed) {
                    int itemSize = getItemDimension();
                    // With 60 px items, a leftover of +35 (more than 30) goes back one item, -35
                    // goes forward one, and ±30 or less just settles. changeCurrentItem stops a
                    // non-cyclic wheel at its ends.
                    if (itemSize > 0 && Math.abs(mScrollingOffset) > itemSize / 2) {
                        changeCurrentItem(mCurrentItem + (mScrollingOffset > 0 ? -1 : 1));
                    }
                    mScrollingOffset = 0;
                    mIsScrollingPerformed = false;
                    invalidate();
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    onTap(y);
                }
                break;
        }
        return true;
    }

    /**
     * Turns whole item sizes of the drag into changes of the current item. A non-cyclic wheel
     * stops at its first and last items.
     */
    private void doScroll() {
        // steps truncates toward zero. With 60 px items and an offset of 130, steps is 2, the
        // target is current - 2, and 10 px stay in the offset for the next move.
        int itemSize = getItemDimension();
        if (itemSize <= 0) {
            return;
        }
        int steps = mScrollingOffset / itemSize;
        if (steps == 0) {
            return;
        }
        int target = mCurrentItem - steps;
        if (!mIsCyclic) {
            target = Math.max(0, Math.min(itemCount() - 1, target));
            // Clamping recomputes steps so only the items actually passed are taken off the
            // offset: from item 1, an offset of 130 clamps to item 0, steps becomes 1, and 70
            // remains.
            steps = mCurrentItem - target;
        }
        mScrollingOffset -= steps * itemSize;
        changeCurrentItem(target);
        // At the first or last item, any offset pulling further past the end is dropped, so the
        // items cannot be dragged beyond it; from item 1 above, the remaining 70 becomes 0.
        if (!mIsCyclic && (target == 0 && mScrollingOffset > 0 || target == itemCount() - 1 && mScrollingOffset < 0)) {
            mScrollingOffset = 0;
        }
    }

    private void onTap(float y) {
        int itemSize = getItemDimension();
        if (itemSize <= 0) {
            return;
        }
        // Measured from the vertical centre where the current item is drawn. With height 300 and
        // 60 px items, y = 200 gives 50 / 60 ≈ 0.83, which rounds to 1 (the next item), while y =
        // 170 rounds to 0.
        float distance = y - getHeight() / 2f;
        int offset = Math.round(distance / itemSize);
        int index = indexAt(offset);
        // -1 means a tap past either end of a non-cyclic wheel, which reports nothing.
        if (index >= 0) {
            for (OnWheelClickedListener listener : clickingListeners) {
                listener.onItemClicked(this, index);
            }
        }
    }
}
