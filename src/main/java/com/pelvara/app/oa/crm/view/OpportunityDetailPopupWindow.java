/*
 * Shows a full-screen popup holding a title and two action entries, and animates every way in and
 * out of it. Showing the window staggers the three views in mViews onto the screen. Tapping an
 * action shrinks and fades the other views while the tapped one grows and fades. Only when that
 * animation ends is the popup dismissed and the matching OnSelectCallback method called. The close
 * entry plays a faster reversed stagger and dismisses on a timer without any callback.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 两个动作的弹窗
 */

public class OpportunityDetailPopupWindow extends PopupWindow {

    /**
     * Title first, then the two actions; the index sets each view's delay in both the entrance and
     * the reversed close.
     */
    private List<View> mViews = new ArrayList<>();

    private OnSelectCallback mCallback;

    public interface OnSelectCallback {
        void onCreateFollow();

        void onCreateContract();
    }

    private View mContentView;


    public OpportunityDetailPopupWindow(Context context, OnSelectCallback callback) {

        mContentView = LayoutInflater.from(context).inflate(R.layout.popup_opportunity_detail, null);
        View viewTitle = mContentView.findViewById(R.id.tv_title);
        View viewCreateFollow = mContentView.findViewById(R.id.tv_create_follow);
        View viewCreateContract = mContentView.findViewById(R.id.tv_create_contract);

        mCallback = callback;
        // Only the two actions route through performClick; the title is animated but has no click
        // handler.
        viewCreateFollow.setOnClickListener(mListener);
        viewCreateContract.setOnClickListener(mListener);

        mViews.add(viewTitle);
        mViews.add(viewCreateFollow);
        mViews.add(viewCreateContract);

        mContentView.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                closeAnimation();
            }
        });


        setContentView(mContentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setFocusable(true);

        setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * With three views the delays are 60, 30 and 0 ms, so the last action leaves first and the
     * title last. The title fades while the actions slide down 500dp, each over 100 ms. Dismissal
     * is timed separately at 3 * 30 + 200 = 290 ms, after the latest animation (started at 60 ms)
     * has ended.
     */
    private void closeAnimation() {
        final int count = mViews.size();
        for (int i = 0; i < count; i++) {

            final View child = mViews.get(i);

            App.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(child, "alpha", 1, 0);
                        objectAnimator.setDuration(100);
                        objectAnimator.start();
                    } else {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(child, "translationY", 0, Utils.dp2px(500));
                        objectAnimator.setDuration(100);
                        objectAnimator.setInterpolator(new OvershootInterpolator());
                        objectAnimator.start();
                    }

                }
            }, (count - i -1) * 30);
        }

        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mViews.size() * 30 + 200);
    }


    private OnSingleClickListener mListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            performClick(v);
        }
    };

    /**
     * Other views shrink to half size and fade over 100 ms while the tapped view doubles and
     * fades. The content view fades only after the tapped view's scale ends, and since
     * setDuration(150) applies to every child the set runs about 300 ms.
     */
    private void performClick(final View clickView) {

        for (View view: mViews) {
            if (view != clickView) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.5f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.5f);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);

                AnimatorSet set01 = new AnimatorSet();
                set01.play(alpha).with(scaleX).with(scaleY);
                set01.setDuration(100);
                set01.start();
            }
        }


        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(clickView, "scaleX", 1f, 2f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(clickView, "scaleY", 1f, 2f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(clickView, "alpha", 1f, 0f);

        ObjectAnimator mContentViewAlpha = ObjectAnimator.ofFloat(mContentView, "alpha", 1f, 0f);

        AnimatorSet set01 = new AnimatorSet();
        set01.play(alpha).with(scaleX1).with(scaleY1);
        set01.play(mContentViewAlpha).after(scaleY1);
        set01.setDuration(150);
        set01.start();
        // reset() and restoring the content alpha undo the exit so this instance can be shown
        // again. The callback is chosen by the tapped view's id and runs after dismiss.
        set01.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
                dismiss();

                mContentView.setAlpha(1f);

                if(mCallback == null) {
                    return;
                }

                if (clickView.getId() == R.id.tv_create_follow) {
                  mCallback.onCreateFollow();
                } else if (clickView.getId() == R.id.tv_create_contract) {
                  mCallback.onCreateContract();
                }
            }
        });


    }

    private void reset() {

        for (View view: mViews) {
            view.animate().scaleX(1f).scaleY(1f).alpha(1f);
            view.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Each view is hidden, then revealed by its own runnable at i * 50 ms (0, 50, 100 ms). The
     * title fades in over 400 ms, and the actions slide up from 500dp with an overshoot, which
     * also undoes the offset left by closeAnimation.
     */
    private void showAnimation() {
        final int count = mViews.size();
        for (int i = 0; i < count; i++) {
            final View child = mViews.get(i);
            child.setVisibility(View.INVISIBLE);
            App.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(child, "alpha", 0, 1);
                        objectAnimator.setDuration(400);
                        objectAnimator.start();
                    } else {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(child, "translationY",
                                Utils.dp2px(500), 0);
                        objectAnimator.setDuration(400);
                        objectAnimator.setInterpolator(new OvershootInterpolator());
                        objectAnimator.start();
                    }

                }
            }, i * 50);
        }

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();

    }
}
