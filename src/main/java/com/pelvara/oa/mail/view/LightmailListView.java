/*
 * A sticky-header list that slides a top bar up as the content scrolls down and back as it scrolls
 * up. setTopBar must be called with a view whose layout params are RelativeLayout params, and it
 * installs the scroll listener that drives the bar. The listener keeps the first visible index and
 * the tops of the first three children from the previous callback, turns the change into a pixel
 * offset, halves it, clamps the bar's top margin to between minus OFFSET_RANGE and 0, and shifts
 * the sticky headers by OFFSET_RANGE plus that margin. The file also holds a checkable list item
 * wrapper and two listener interfaces.
 */
package com.pelvara.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.utils.ViewUtils;
import com.pelvara.oa.sdk.log.AppLogger;

public class LightmailListView extends StickyListHeadersListView {

    View mTopBar;

    public LightmailListView(final Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public LightmailListView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightmailListView(final Context context) {
        super(context);
    }

    public void setTopBar(View topBar) {
        mTopBar = topBar;
        setOnScrollListener(new OnNoteListScroll(this));
    }

    static class OnNoteListScroll implements AbsListView.OnScrollListener {

        /**
         * The farthest the bar can be pushed up, taken from the pull-to-refresh height dimension.
         */
        private final int OFFSET_RANGE;
        /**
         * Sentinel for a missing child or no previous sample; field initializers below run while
         * it is still 0, so the constructor assigns them again.
         */
        private int ERROR;
        /**
         * Jumps of more than 3 positions snap the bar fully shown or fully hidden.
         */
        private final int OVERFLOW;
        /**
         * The bar moves half as far as the content.
         */
        private double RATE;
        private final LightmailListView listView;
        private int firstItem = -1;
        private int firstItemTop = ERROR;
        private int secondItemTop = ERROR;
        private int thirdItemTop = ERROR;

        OnNoteListScroll(LightmailListView listView) {
            super();
            this.listView = listView;
            OFFSET_RANGE = (int) PelvaraOAApplication.getInstance().getResources().getDimension(R.dimen.pull_to_refresh_view_height_1);
            ERROR = -10000;
            OVERFLOW = 3;
            RATE = 2;
            firstItem = -1;
            firstItemTop = ERROR;
            secondItemTop = ERROR;
            thirdItemTop = ERROR;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            int thirdTop = ERROR;
            int top = ERROR;
            View firstChildView = view.getChildAt(0);
            if (null != firstChildView) {
                top = firstChildView.getTop();
            }
            View secondChildView = view.getChildAt(1);
            int secondTop = ERROR;
            if (null != secondChildView) {
                secondTop = secondChildView.getTop();
            }
            View thirdChildView = view.getChildAt(2);
            if (null != thirdChildView) {
                thirdTop = thirdChildView.getTop();
            }

            // At the very top of the list the bar is fully shown.
            if (firstVisibleItem == 0 && top == 0) {
                setTopBarMaingin(top);
            } else if (firstItem != -1 && firstItemTop != -10000) {
                // The change in first index picks the current child that was the old first row, or
                // the old row that is now first, so the same row is compared; e.g. first index 5
                // then 6 gives -1 and compares the new top with the old second top.
                switch (this.firstItem - firstVisibleItem) {
                    case 2:
                        onScroll(thirdTop - firstItemTop, 0);
                        break;
                    case 1:
                        onScroll(secondTop - firstItemTop, 0);
                        break;
                    case 0:
                        onScroll(top - firstItemTop, 0);
                        break;
                    case -1:
                        onScroll(top - secondItemTop, 0);
                        break;
                    case -2:
                        onScroll(top - thirdItemTop, 0);
                        break;
                    default:
                        onScroll(0, this.firstItem - firstVisibleItem);
                }
            }

            // Saved for the next callback to compare against.
            this.firstItem = firstVisibleItem;
            this.firstItemTop = top;
            this.secondItemTop = secondTop;
            this.thirdItemTop = thirdTop;
        }


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != SCROLL_STATE_IDLE)
                listView.requestFocus();
        }


        /**
         * Example: margin -20 and offset -30 give -20 + -15 = -35, clamped to between minus
         * OFFSET_RANGE and 0; a positive offset moves the bar back toward 0.
         */
        private void onScroll(int offset, int positionOffset) {
            int margin = -1;
            // A first index that fell by more than 3 shows the bar; one that rose by more than 3
            // hides it completely.
            if (positionOffset > OVERFLOW) {
                margin = 0;
                setTopBarMaingin(margin);
                return;
            }
            if (positionOffset < -OVERFLOW) {
                margin = OFFSET_RANGE;
                setTopBarMaingin(-margin);
                return;
            }

            margin = (int) (getTopBarMargin() + offset / RATE);
            if (margin < -OFFSET_RANGE)
                margin = -OFFSET_RANGE;
            if (margin > 0)
                margin = 0;
            setTopBarMaingin(margin);
        }



        public int getTopBarMargin() {
            RelativeLayout.LayoutParams titleLayout = (RelativeLayout.LayoutParams) listView.mTopBar
                    .getLayoutParams();
            if (null == titleLayout)
                return ERROR;
            return titleLayout.topMargin;
        }

        /**
         * With OFFSET_RANGE 120, a margin of -120 gives a header offset of 0 and a margin of 0
         * gives 120, so the headers sit just under the bar.
         */
        public void setTopBarMaingin(int margin) {
            AppLogger.d("scroll", "margin  :" + Integer.toString(margin));
            ViewUtils.setMargin(listView.mTopBar, margin, 0, 0, 0);
            listView.setHeaderOffset(OFFSET_RANGE + margin);
        }


    }

    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Wraps an item with a checked flag and a tag; the two-argument constructor uses a fixed
     * default tag, and the one-argument constructor also leaves it unchecked.
     */
    public static class LightmailListItem<T> {
        public T item;
        public String tag;
        public boolean checked;

        public LightmailListItem(T item, boolean checked, String tag) {
            this.item = item;
            this.checked = checked;
            this.tag = tag;
        }

        public LightmailListItem(T item, boolean checked) {
            this(item, checked, "Hello World");
        }

        public LightmailListItem(T item) {
            this(item, false);
        }
    }

    public interface OnCheckStatusChangeListener {
        void onChange(int count);
    }

    public interface OnModeChangedListener {
        void onChanged(boolean isInEditMode);
    }

}
