package com.pelvara.uicomp.widget.SrollableLinearLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * A vertical layout whose header scrolls away: the children are laid out one under the other and
 * the last child is made as tall as the layout minus the draggable view (the tab strip), so the
 * layout scrolls by at most the height above the draggable view; after that the draggable view
 * sticks at the top and the last child (e.g. a ViewPager of lists) scrolls on its own. Scrolling
 * the header back down waits until the content cannot scroll up any more
 * ({@link CanScrollVerticallyDelegate}).
 */
public class ScrollableLayout extends LinearLayout {

    /** Whether the content under the header can still scroll in a direction (negative: up). */
    public interface CanScrollVerticallyDelegate {
        boolean canScrollVertically(int direction);
    }

    /** The layout scrolled: y the new offset, oldY the old one, maxY the header's height. */
    public interface OnScrollChangedListener {
        void onScrollChanged(int y, int oldY, int maxY);
    }

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private View draggableView;
    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private OnScrollChangedListener onScrollChangedListener;
    private float lastY;
    private float downY;
    private boolean dragging;
    private int maxScrollY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** The view that sticks at the top once the header is gone (e.g. the tab strip). */
    public void setDraggableView(View view) {
        this.draggableView = view;
        requestLayout();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.canScrollVerticallyDelegate = delegate;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    /** Friction of flings (the platform default is about 0.015; more stops sooner). */
    public void setFriction(float friction) {
        scroller.setFriction(friction);
    }

    /** How far the layout can scroll: the height above the draggable view. */
    public int getMaxScrollY() {
        return maxScrollY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        if (count > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            View last = getChildAt(count - 1);
            int sticky = 0;
            if (draggableView != null && draggableView != last) {
                measureChild(draggableView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                sticky = draggableView.getMeasuredHeight();
            }
            LayoutParams params = (LayoutParams) last.getLayoutParams();
            params.height = Math.max(0, height - sticky);
            params.weight = 0;
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(getMeasuredWidth(), height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        maxScrollY = draggableView != null ? Math.max(0, draggableView.getTop()) : 0;
        if (getScrollY() > maxScrollY) {
            scrollTo(0, maxScrollY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int clamped = Math.max(0, Math.min(y, maxScrollY));
        super.scrollTo(0, clamped);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(t, oldt, maxScrollY);
        }
    }

    private boolean contentCanScrollUp() {
        return canScrollVerticallyDelegate != null && canScrollVerticallyDelegate.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    boolean up = dy < 0;
                    if ((up && getScrollY() < maxScrollY) || (!up && getScrollY() > 0 && !contentCanScrollUp())) {
                        dragging = true;
                        lastY = event.getY();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                int delta = (int) (lastY - y);
                if (!dragging && Math.abs(delta) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollBy(0, delta);
                    lastY = y;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScrollY);
                    postInvalidateOnAnimationCompat();
                }
                recycleTracker();
                dragging = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void postInvalidateOnAnimationCompat() {
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            postInvalidateOnAnimation();
        } else {
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimationCompat();
        }
    }
}
