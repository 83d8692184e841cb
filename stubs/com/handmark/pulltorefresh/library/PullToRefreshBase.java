/*
 * onInterceptTouchEvent claims a vertical drag once it passes the touch slop at an end the mode
 * allows. From then on onTouchEvent owns the gesture until it lifts or is cancelled, and the
 * refreshing flag blocks new pulls until onRefreshComplete. Unlike the handmark library, the
 * content is not dragged and no indicator animates: a text line with fixed wording just appears or
 * hides.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.utils.AnimationStyle;
import com.handmark.pulltorefresh.library.utils.Mode;

/**
 * Stand-in for the handmark pull-to-refresh library (not served): a vertical layout of a header
 * line, the refreshable view (made by the subclass) and a footer line. Pulling the refreshable
 * view down at its top (or up at its end) by more than a threshold, as the mode permits, shows
 * "正在刷新…" (or the refreshing label of that end) and calls the listener; onRefreshComplete()
 * hides the line again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_START = 1;
    private static final int PULL_END = 2;

    private T refreshableView;
    private TextView header;
    private TextView footer;
    private Mode mode = Mode.PULL_FROM_START;
    /**
     * Kept but never read: the handmark library picks its rotating or flipping indicator from this
     * style, while every style looks the same here.
     */
    private final AnimationStyle animationStyle;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private CharSequence startRefreshingLabel = "正在刷新…";
    private CharSequence endRefreshingLabel = "正在加载…";
    private int touchSlop;
    private float downY;
    private int pulling = PULL_NONE;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        this(context, null, mode, style);
    }

    /**
     * XML attributes reach only the LinearLayout and createRefreshableView; the library also reads
     * mode and style from them, which this constructor does not.
     */
    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode, AnimationStyle style) {
        super(context, attrs);
        this.mode = mode == null ? Mode.PULL_FROM_START : mode;
        this.animationStyle = style == null ? AnimationStyle.ROTATE : style;
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = line(context);
        footer = line(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (refreshableView != null) {
            addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView line(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(0xFF999999);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setVisibility(GONE);
        return view;
    }

    /** Makes the view that is pulled (a list, most often). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
    }

    /** The text shown while the given end refreshes (PULL_FROM_START / PULL_FROM_END, BOTH: both). */
    public void setRefreshingLabel(CharSequence label, Mode end) {
        if (end == null || end.permitsPullFromStart()) {
            startRefreshingLabel = label;
        }
        if (end == null || end.permitsPullFromEnd()) {
            endRefreshingLabel = label;
        }
    }

    /** The colour of the header and footer texts. */
    public void setTextColor(int color) {
        header.setTextColor(color);
        footer.setTextColor(color);
    }

    /** The refresh is over: the header/footer line goes away. */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = PULL_NONE;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    /** Whether the refreshable view shows its top (a pull from the start may begin). */
    protected boolean isReadyForPullStart() {
        T view = refreshableView;
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.getCount() == 0 || list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return view == null || view.getScrollY() <= 0;
    }

    /** Whether the refreshable view shows its end (a pull from the end may begin). */
    protected boolean isReadyForPullEnd() {
        T view = refreshableView;
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            int count = list.getCount();
            if (count == 0 || list.getChildCount() == 0) {
                return true;
            }
            View last = list.getChildAt(list.getChildCount() - 1);
            return list.getLastVisiblePosition() >= count - 1 && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        return view != null && !view.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    pulling = PULL_START;
                    return true;
                }
                if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    pulling = PULL_END;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling == PULL_NONE) {
            return super.onTouchEvent(event);
        }
        float threshold = 60 * getResources().getDisplayMetrics().density;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (pulling == PULL_START) {
                    header.setVisibility(VISIBLE);
                    header.setText(dy > threshold ? "松开刷新" : "下拉刷新");
                } else {
                    footer.setVisibility(VISIBLE);
                    footer.setText(-dy > threshold ? "松开加载" : "上拉加载");
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling == PULL_START && dy > threshold) {
                    startRefresh(true);
                } else if (pulling == PULL_END && -dy > threshold) {
                    startRefresh(false);
                } else {
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        if (fromStart) {
            header.setVisibility(VISIBLE);
            header.setText(startRefreshingLabel);
        } else {
            footer.setVisibility(VISIBLE);
            footer.setText(endRefreshingLabel);
        }
        // Both listeners may be set here and the two-way one takes precedence; in the library each
        // setter clears the other.
        if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        } else if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else {
            // With no listener the refresh ends at once, whereas the library would stay
            // refreshing.
            onRefreshComplete();
        }
    }
}
