/*
 * A NestedScrollView that reports when a fling starts and when scrolling has stopped, and tracks
 * whether the view sits at the bottom of its content. fling notifies the listener and starts a
 * checker that polls the scroll offset every 100 ms until the offset stops changing or reaches the
 * top. onScrollChanged refreshes the bottom flag on every scroll.
 */
package com.pelvara.app.oa.contact;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * To detect the fling and scroll-stop event from ScrollView.
 *
 */

public class FlingDetectScrollView extends NestedScrollView {

    public interface FlingListener {
        public void onFlingStart();
        public void onScrollStop();
    }

    private static final int DELAY_MILLIS = 100;

    private FlingListener mFlingListener;
    private Runnable mScrollChecker;
    private int mPreviousPosition;
    private boolean reachBottom = false;

    public FlingDetectScrollView(Context context) {
        super(context);
        init();
    }

    public FlingDetectScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlingDetectScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mScrollChecker = new Runnable() {
            @Override
            public void run() {
                int currentPosition = getScrollY();
                int newCheck = 100;
                // Stop is reported when the offset has not moved since the last poll or is 0;
                // otherwise the offset is recorded and polled again after 100 ms.
                if(mPreviousPosition - currentPosition == 0  || currentPosition == 0){
                    mFlingListener.onScrollStop();

                    FlingDetectScrollView.this.removeCallbacks(mScrollChecker);

                }else{
                    mPreviousPosition = getScrollY();
                    FlingDetectScrollView.this.postDelayed(mScrollChecker, newCheck);
                }
            }
        };
    }


    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        // Without a listener the fling still runs, but no polling starts.
        if(mFlingListener != null){
            mFlingListener.onFlingStart();
            mPreviousPosition = getScrollY();
            postDelayed(mScrollChecker, DELAY_MILLIS);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        // Compares the last child's bottom with the visible bottom: a bottom of 1500, height 500
        // and scrollY 1000 give diff 0 and set reachBottom; any other value clears it.
        View view = (View) getChildAt(getChildCount() - 1);
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        if(diff == 0) {
            reachBottom = true;
        }else {
            reachBottom = false;
        }
        super.onScrollChanged(l, t, oldL, oldT);
    }

    public FlingListener getOnFlingListener() {
        return mFlingListener;
    }

    public boolean isReachBottom() {
        return reachBottom;
    }

    public void setOnFlingListener(FlingListener listener){
        mFlingListener = listener;
    }
}
