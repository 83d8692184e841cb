/*
 * Stacks a header indicator, the refreshable view and a footer indicator in a vertical
 * LinearLayout. Both indicators start at height 0. onInterceptTouchEvent takes over a vertical
 * drag once it passes the touch slop at an end the mode allows and the view is ready for.
 * onTouchEvent then sets the indicator's height to half the finger's travel. Letting go past
 * mIndicatorHeight fixes the indicator at that height, sets mRefreshing and calls the listener.
 * New pulls are ignored until onRefreshComplete collapses both indicators. Subclasses supply the
 * view and the two readiness checks.
 */
package com.pelvara.uicomp.widget.refreshable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view (a list) with a pull-down header and a pull-up footer. Pulling past the
 * indicator's height and letting go shows the indicator and calls the listener; the caller ends
 * it with onRefreshComplete.
 *
 * @param <T> the refreshable view
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The two PULL_*_TO_REFRESH values behave exactly like PULL_FROM_START and PULL_FROM_END in
     * pullsFromStart and pullsFromEnd.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH,
        /** Same as PULL_FROM_START. */
        PULL_DOWN_TO_REFRESH,
        /** Same as PULL_FROM_END. */
        PULL_UP_TO_REFRESH;

        boolean pullsFromStart() {
            return this == PULL_FROM_START || this == PULL_DOWN_TO_REFRESH || this == BOTH;
        }

        boolean pullsFromEnd() {
            return this == PULL_FROM_END || this == PULL_UP_TO_REFRESH || this == BOTH;
        }
    }

    /** Pull distance is the finger's distance divided by this. */
    private static final float FRICTION = 2f;

    private T mRefreshableView;
    private final LinearLayout mHeader;
    private final LinearLayout mFooter;
    /**
     * The pull distance at which letting go starts a refresh, and the height an indicator keeps
     * while refreshing: 60 dp, so 120 px at density 2.
     */
    private final int mIndicatorHeight;
    private final int mTouchSlop;
    /**
     * Only pull-down is on until setMode is called.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private boolean mRefreshing;
    /**
     * Set once a drag is taken over and kept until the finger lifts or the gesture is cancelled;
     * together with mPullingFromStart it says which indicator grows.
     */
    private boolean mPulling;
    private boolean mPullingFromStart;
    /**
     * The y of the last ACTION_DOWN; every later distance is measured from it.
     */
    private float mStartY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mIndicatorHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = createIndicator(context);
        mFooter = createIndicator(context);
        // Called from this constructor, so a subclass's own fields are not yet set when its
        // createRefreshableView runs.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Starts at height 0 with weight 1, so the view fills whatever height the two indicators
        // leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * The refreshable view, built once in the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view shows its first item at its top.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Whether the refreshable view shows its last item at its bottom.
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Child 0 is the ImageView and child 1 the label; setLoadingDrawable and setLastUpdatedLabel
     * fetch them by these indexes.
     */
    private LinearLayout createIndicator(Context context) {
        LinearLayout indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.addView(new ImageView(context));
        TextView label = new TextView(context);
        label.setVisibility(GONE);
        indicator.addView(label);
        return indicator;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        // A null mode is kept as DISABLED, which stops onInterceptTouchEvent from taking any drag.
        mMode = mode != null ? mode : Mode.DISABLED;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    /**
     * The spinner both indicators show.
     */
    public void setLoadingDrawable(Drawable drawable) {
        ((ImageView) mHeader.getChildAt(0)).setImageDrawable(drawable);
        ((ImageView) mFooter.getChildAt(0)).setImageDrawable(drawable);
    }

    /**
     * A line under the pull-down indicator; null hides it.
     */
    public void setLastUpdatedLabel(CharSequence label) {
        TextView view = (TextView) mHeader.getChildAt(1);
        view.setText(label);
        view.setVisibility(label == null ? GONE : VISIBLE);
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Ends the refresh and hides the indicators.
     */
    public final void onRefreshComplete() {
        // Also used when a pull is let go short of the threshold, to close the indicator the drag
        // opened.
        mRefreshing = false;
        setIndicatorHeight(mHeader, 0);
        setIndicatorHeight(mFooter, 0);
    }

    private void setIndicatorHeight(View indicator, int height) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        // Skips setLayoutParams, and so a new layout pass, when the height has not changed, as on
        // most move events after a pull reaches 0.
        if (params.height != height) {
            params.height = height;
            indicator.setLayoutParams(params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // No new pull can start while one refresh is still waiting for onRefreshComplete.
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();
                // Each new touch starts out not taken over.
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mStartY;
                // A downward drag is tested first. For example, with a slop of 16 px, a move of 20
                // px down with the first row at the top starts a pull from the start.
                if (dy > mTouchSlop && mMode.pullsFromStart() && isReadyForPullStart()) {
                    mPulling = true;
                    mPullingFromStart = true;
                } else if (-dy > mTouchSlop && mMode.pullsFromEnd() && isReadyForPullEnd()) {
                    mPulling = true;
                    mPullingFromStart = false;
                }
                break;
            default:
                break;
        }
        // Once this returns true, the following events of the gesture go to onTouchEvent instead
        // of the children.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false unless a pull was taken over in onInterceptTouchEvent.
        if (!mPulling) {
            return false;
        }
        // Movement back past the start point counts as 0. Dividing by FRICTION means a finger
        // travel of 240 px gives a distance of 120, just enough at density 2.
        int distance = (int) (Math.max(0f, mPullingFromStart
                ? event.getY() - mStartY : mStartY - event.getY()) / FRICTION);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setIndicatorHeight(mPullingFromStart ? mHeader : mFooter, distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                // A cancelled gesture never starts a refresh, however far it was pulled.
                if (distance >= mIndicatorHeight && event.getAction() == MotionEvent.ACTION_UP) {
                    mRefreshing = true;
                    // The indicator drops back from the pulled height to exactly mIndicatorHeight
                    // and stays open until onRefreshComplete.
                    setIndicatorHeight(mPullingFromStart ? mHeader : mFooter, mIndicatorHeight);
                    if (mListener != null) {
                        if (mPullingFromStart) {
                            mListener.onPullDownToRefresh();
                        } else {
                            mListener.onPullUpToRefresh();
                        }
                    }
                } else {
                    // Collapses both indicators, and mRefreshing is still false.
                    onRefreshComplete();
                }
                return true;
            default:
                // Other actions are consumed so the rest of the gesture stays with this view.
                return true;
        }
    }
}
