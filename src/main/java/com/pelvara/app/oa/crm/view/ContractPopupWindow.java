/*
 * A full-screen popup menu of contract actions that animates its views in when shown and out when
 * closed or when an action is picked. showAtLocation shows the window and then runs showAnimation,
 * which reveals each view in mContentViews one after another. The close control runs
 * closeAnimation, which hides the same views in reverse order and then dismisses the window.
 * Tapping an action runs performClick, which plays a press animation, calls the OnSelectCallback
 * method that matches the view id, resets every view and dismisses. The order of mContentViews
 * sets the stagger in both directions; the three title views fade while the action views slide.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.List;

public class ContractPopupWindow extends PopupWindow {
    /**
     * Created with no Looper argument, so it posts to the constructing thread's looper; every
     * staggered step and the delayed dismiss go through it.
     */
    private Handler mHandler = new Handler();
    /**
     * List order drives the timing: index i starts at i*50 ms on show and at (size-i-1)*30 ms on
     * close, so views enter in list order and leave in reverse.
     */
    public List<View> mContentViews = new ArrayList<>();
    private OnSelectCallback mCallback;
    /**
     * One listener is shared by all six action views; performClick tells them apart by view id,
     * not by listener.
     */
    private View.OnClickListener mListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            performClick(v, mCallback);
        }
    };

    public ContractPopupWindow(Context context, OnSelectCallback callback) {
        // Inflated with a null parent, so the root's layout params are ignored; the window size is
        // set explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_contract_add, null);

        View tvMoneyTitle = view.findViewById(R.id.tv_contract_money_title);
        View tvContractCommentTitle = view.findViewById(R.id.tv_contract_comment_title);
        View tvCrmApprovalTitle = view.findViewById(R.id.tv_crm_approval_title);
        View tvAddContractPlan = view.findViewById(R.id.tv_add_contract_plan);
        View tvAddContractRecord = view.findViewById(R.id.tv_add_contract_record);
        View tvAddContractComment = view.findViewById(R.id.tv_add_contract_comment);
        View tvAddContractInform = view.findViewById(R.id.tv_add_contract_inform);
        View tvAddDeal = view.findViewById(R.id.tv_add_deal);
        View tvAddRefund = view.findViewById(R.id.tv_add_refund);

        // Titles are added for animation only and get no click listener, so only the six action
        // views can reach the callback.
        mContentViews.add(tvMoneyTitle);
        mContentViews.add(tvAddContractPlan);
        mContentViews.add(tvAddContractRecord);
        mContentViews.add(tvContractCommentTitle);
        mContentViews.add(tvAddContractComment);
        mContentViews.add(tvAddContractInform);
        mContentViews.add(tvCrmApprovalTitle);
        mContentViews.add(tvAddDeal);
        mContentViews.add(tvAddRefund);

        mCallback = callback;
        tvAddContractPlan.setOnClickListener(mListener);
        tvAddContractRecord.setOnClickListener(mListener);
        tvAddContractComment.setOnClickListener(mListener);
        tvAddContractInform.setOnClickListener(mListener);
        tvAddDeal.setOnClickListener(mListener);
        tvAddRefund.setOnClickListener(mListener);
        // The close control is not in mContentViews, so it stays put while the other views animate
        // out.
        view.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                closeAnimation();
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        // A non-null background drawable, together with setFocusable(true), lets the back key and
        // outside touches dismiss the window on platform versions that need a background for that.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 关闭
     */
    private void closeAnimation() {
        // With 9 views, the last view starts at 0 ms and the first at (9-0-1)*30 = 240 ms; each
        // runs 100 ms, so all are done by 340 ms.
        final int size = mContentViews.size();
        for (int i = 0; i < size; i++) {
            final View view = mContentViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Made visible first, because reset() may have left the view INVISIBLE.
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_contract_money_title || view.getId() == R.id.tv_contract_comment_title
                            || view.getId() == R.id.tv_crm_approval_title) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                        animator.setDuration(100);
                        animator.start();
                    } else {
                        // Distance is 1500 raw pixels. The overshoot interpolator carries the view
                        // past the end value before it settles.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, 1500);
                        animator.setDuration(100);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }

                }
            }, (size - i - 1) * 30);

        }
        // 300 + 9*30 = 570 ms, well after the last exit animation ends at 340 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 300 + mContentViews.size() * 30);
    }

    /**
     * 模拟点击动画，其他view缩小并淡出，点击view放大并淡出
     */
    private void performClick(final View view, final OnSelectCallback callback) {
        // Every other view, titles included, shrinks to half size and fades over 100 ms while the
        // tapped view doubles in size and fades.
        for (View v : mContentViews) {
            if (v != view) {
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.5f);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.5f);
                ObjectAnimator animatorA = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);

                // animation set;
                AnimatorSet set = new AnimatorSet();
                set.play(animatorA).with(animatorX).with(animatorY);
                set.setDuration(100);
                set.start();
            }
        }

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 2f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 2f);
        ObjectAnimator animatorA = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);

        // animation set;
        AnimatorSet set = new AnimatorSet();
        set.play(animatorA).with(animatorX).with(animatorY);
        set.setDuration(100);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With no callback, this returns before reset and dismiss, so the views stay faded
                // and the window stays open.
                if (callback == null) return;
                if (view.getId() == R.id.tv_add_contract_plan) {
                    callback.onCreateContractPlan();
                } else if (view.getId() == R.id.tv_add_contract_record) {
                    callback.onCreateContractRecord();
                } else if (view.getId() == R.id.tv_add_contract_comment) {
                    callback.onCreateContractComment();
                } else if (view.getId() == R.id.tv_add_contract_inform) {
                    callback.onCreateContractInform();
                } else if (view.getId() == R.id.tv_add_deal) {
                    callback.onCreateDeal();
                } else if (view.getId() == R.id.tv_add_refund) {
                    callback.onCreateRefund();
                }
                // Restores the views before the window closes, so a later showAnimation starts
                // from a normal size and opacity.
                reset();
                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 复位view数据
     */
    private void reset() {
        for (View v : mContentViews) {
            // The property animation back to scale 1 and alpha 1 starts on the next frame, while
            // the view is already INVISIBLE, so the restore is never seen.
            v.animate().scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f);
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示动画
     */
    private void showAnimation() {
        // With 9 views, the last one starts at 8*50 = 400 ms and finishes at 700 ms; titles fade
        // in and actions slide up from 1000 px below.
        final int size = mContentViews.size();
        for (int i = 0; i < size; i++) {
            final View view = mContentViews.get(i);
            // Hidden immediately so no view flashes in its final place before its delayed entry
            // runs.
            view.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_contract_money_title || view.getId() == R.id.tv_contract_comment_title
                            || view.getId() == R.id.tv_crm_approval_title) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                        animator.setDuration(300);
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 1000, 0);
                        animator.setDuration(300);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }
                }
            }, i * 50);
        }
    }

    /**
     * The entry animation runs only after the window is attached; other show methods are not
     * overridden and skip it.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * One method per action view; performClick picks the method by the tapped view's id.
     */
    public interface OnSelectCallback {
        void onCreateContractPlan();

        void onCreateContractRecord();

        void onCreateContractComment();

        void onCreateContractInform();

        void onCreateDeal();

        void onCreateRefund();
    }
}
