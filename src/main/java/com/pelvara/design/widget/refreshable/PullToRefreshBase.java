/*
 * Stacks a hidden loading row, the wrapped view and a second hidden loading row vertically, and
 * turns a vertical drag that starts at the wrapped view's top or bottom into a refresh.
 * onInterceptTouchEvent claims the gesture once it passes the touch slop in a direction the mode
 * allows and the subclass reports the view at that edge; onTouchEvent then scrolls the whole
 * layout at half the finger's speed. On release, if the damped distance reaches 60 dp,
 * startRefresh shows the matching loading row and calls the listener. While a refresh runs,
 * touches go to the children until onRefreshComplete clears the flag and hides both rows.
 */
package com.pelvara.design.widget.refreshable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Wraps a scrolling view: pulling down at its top or up at its bottom (as the mode allows) past a
 * threshold starts a refresh, shown by a loading row above or below the view until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * DISABLED turns interception off entirely; BOTH allows either direction.
     */
    public enum Mode {
        DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

        boolean canPullDown() {
            return this == PULL_DOWN_TO_REFRESH || this == BOTH;
        }

        boolean canPullUp() {
            return this == PULL_UP_TO_REFRESH || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Divides finger travel for both the visible scroll and the threshold test, so a 100 px pull
     * moves the content 50 px.
     */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LinearLayout mHeaderLayout;
    private final LinearLayout mFooterLayout;
    private final ImageView mHeaderImage;
    private final ImageView mFooterImage;
    private final int mTouchSlop;
    /**
     * Minimum damped pull distance in pixels: 60 dp, which is 120 px at density 2 and needs 240 px
     * of finger travel.
     */
    private final int mThreshold;
    private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mRefreshing;
    /**
     * True from the move that claims the gesture until release or cancel; onTouchEvent ignores
     * events while it is false.
     */
    private boolean mBeingDragged;
    private float mInitialY;
    private float mLastY;
    /**
     * Direction fixed when the gesture is claimed; picks the header or footer row and the listener
     * callback.
     */
    private boolean mPullingDown;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderImage = new ImageView(context);
        mFooterImage = new ImageView(context);
        mHeaderLayout = createLoadingLayout(context, mHeaderImage);
        mFooterLayout = createLoadingLayout(context, mFooterImage);
        // Runs inside this constructor, so a subclass's own fields are not yet initialised when
        // createRefreshableView is called.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Weight 1 with zero height lets the wrapped view fill whatever space the two loading rows
        // leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private LinearLayout createLoadingLayout(Context context, ImageView imageView) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // The picture stays hidden until setLoadingDrawable supplies one, and the whole row starts
        // hidden.
        imageView.setVisibility(GONE);
        layout.addView(imageView);
        layout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        layout.setVisibility(GONE);
        return layout;
    }

    /**
     * Creates the wrapped view.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the wrapped view is scrolled to its top.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Whether the wrapped view is scrolled to its bottom.
     */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Picture shown beside the spinner of the loading rows.
     */
    public void setLoadingDrawable(Drawable drawable) {
        // Both rows share the same drawable; null hides the picture in each.
        mHeaderImage.setImageDrawable(drawable);
        mFooterImage.setImageDrawable(drawable);
        mHeaderImage.setVisibility(drawable == null ? GONE : VISIBLE);
        mFooterImage.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Ends the running refresh and hides its loading row.
     */
    public void onRefreshComplete() {
        // Callers must invoke this after handling a callback; until then mRefreshing blocks new
        // pulls.
        mRefreshing = false;
        mHeaderLayout.setVisibility(GONE);
        mFooterLayout.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While a refresh runs or the mode is DISABLED, the children receive every touch.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down position rather than from the last move, so a slow drag
                // still crosses the slop.
                float dy = event.getY() - mInitialY;
                if (Math.abs(dy) > mTouchSlop) {
                    // Claims the gesture only if the direction is allowed and the view sits at
                    // that edge; otherwise the child keeps scrolling and later moves are checked
                    // again.
                    if (dy > 0 && mMode.canPullDown() && isReadyForPullStart()) {
                        mBeingDragged = true;
                        mPullingDown = true;
                    } else if (dy < 0 && mMode.canPullUp() && isReadyForPullEnd()) {
                        mBeingDragged = true;
                        mPullingDown = false;
                    }
                    mLastY = event.getY();
                }
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of the child.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mBeingDragged) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getY();
                // A pull down gives a negative scroll, which moves the content down: a finger 100
                // px below its start gives scrollTo(0, -50).
                scrollTo(0, Math.round((mInitialY - mLastY) / FRICTION));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                // The layout snaps back at once; the loading row, not the offset, shows that a
                // refresh is running.
                scrollTo(0, 0);
                // The distance is measured in the pull direction, so a drag that reversed back
                // past its start gives a negative value and no refresh.
                if ((mPullingDown ? mLastY - mInitialY : mInitialY - mLastY) / FRICTION >= mThreshold) {
                    startRefresh();
                }
                return true;
        }
        // Other actions during a drag are consumed as well.
        return true;
    }

    /**
     * mRefreshing is set before the callback, so a listener that calls onRefreshComplete straight
     * away leaves the state cleared.
     */
    private void startRefresh() {
        mRefreshing = true;
        if (mPullingDown) {
            mHeaderLayout.setVisibility(VISIBLE);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onPullDownToRefresh(this);
            }
        } else {
            mFooterLayout.setVisibility(VISIBLE);
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }
}
