/*
 * Builds a full-screen popup offering two create actions, with staggered entry and exit
 * animations. The constructor inflates the layout, wires both action rows and the close button,
 * and collects the title and the two rows in mViews, whose order drives every animation loop.
 * showAtLocation shows the window and then starts showAnimation, and the close button runs
 * closeAnimation, which ends by dismissing the window. Tapping an action runs performClick. When
 * the zoom of the tapped row ends, performClick tells OnSelectCallback which row was chosen and
 * then hides the rows again through reset.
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
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CreateCrmApprovalPopupWindow extends PopupWindow{

    /**
     * Bound to the looper of the constructing thread; every staggered animation step and the
     * delayed dismiss run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Views animated as a group, in the order title, approval row, refund row; a view's index sets
     * its delay in both showAnimation and closeAnimation.
     */
    private List<View> mViews = new ArrayList<>();

    public CreateCrmApprovalPopupWindow(Context context, final OnSelectCallback callback) {
        super();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_create_crm_approval, null);
        final View mViewTitle = view.findViewById(R.id.tv_title);

        // Both action rows share performClick, which later tells them apart by view id.
        final View mViewCreateContractApproval = view.findViewById(R.id.tv_create_crm_approval);
        mViewCreateContractApproval.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });

        final View mViewCreateContractRefund = view.findViewById(R.id.tv_create_contract_refund);
        mViewCreateContractRefund.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });

        // The title is added first, so it appears first on show and leaves last on close.
        mViews.add(mViewTitle);
        mViews.add(mViewCreateContractApproval);
        mViews.add(mViewCreateContractRefund);

        view.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override public void onSingleClick(View view) {
                closeAnimation();
            }
        });
        // Match-parent width and height make the popup cover its whole parent; focusable lets it
        // take key input while shown.
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Plays the entry in reverse, with the delay counting down from the end of the list. With
     * three views, the title waits 60 ms, the approval row 30 ms and the refund row 0 ms. The
     * title fades out and each row slides down by Utils.dp2px(500.0f), each step lasting 100 ms.
     */
    private void closeAnimation() {
        int count = mViews.size();
        for (int i = 0; i < count; i++) {
            final View child = mViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Made visible before animating so the exit movement is seen even for a view
                    // that reset left invisible.
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator animatorTitle = ObjectAnimator.ofFloat(child, "alpha", 1.0f, 0.0f);
                        animatorTitle.setDuration(100);
                        animatorTitle.start();
                    } else {
                        final ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 0, Utils.dp2px(500.0f));
                        animator.setDuration(100);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }
                }
            }, (count - i - 1) * 30);
        }
        // The dismiss waits for every step: 3 * 30 + 200 = 290 ms, which is later than the last
        // step's 60 ms start plus its 100 ms run.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mViews.size() * 30 + 200);
    }

    /**
     * Shrinks every other view to half size and zooms the tapped view to double size, all fading
     * out over 100 ms. The choice is reported only after the tapped view's animation ends, not at
     * click time.
     */
    private void performClick(View clickView, final OnSelectCallback callback) {
        for (View view : mViews) {
            if (view != clickView) {
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.5f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.5f);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
                AnimatorSet set = new AnimatorSet();
                set.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
                set.setDuration(100);
                set.start();
            }
        }

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(clickView, "scaleX", 1.0f, 2.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(clickView, "scaleY", 1.0f, 2.0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(clickView, "alpha", 1.0f, 0.0f);
        AnimatorSet set = new AnimatorSet();
        set.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
        set.setDuration(100);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // With no callback the listener returns here, so nothing is dispatched and reset
                // is not reached.
                if (callback == null) return;
                // The tapped view's id picks the callback method; any other id sends nothing but
                // still reaches reset.
                if (clickView.getId() == R.id.tv_create_crm_approval) {
                    callback.onCreateCrmApproval();
                } else if (clickView.getId() == R.id.tv_create_contract_refund) {
                    callback.onCreateContractRefund();
                }

                // Leaves every view invisible at full scale and opacity, so a later showAnimation
                // starts from hidden views.
                reset();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Animates scale and alpha back to 1 and sets each view invisible at once, so the restored
     * views are not seen until showAnimation reveals them.
     */
    private void reset(){
        for (View view : mViews) {
            view.animate().scaleX(1).scaleY(1).alpha(1.0f);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides every view, then reveals them 50 ms apart, at 0, 50 and 100 ms for three views. The
     * title fades in, and each row rises from Utils.dp2px(500.0f) to 0 with an overshoot, each
     * over 400 ms.
     */
    private void showAnimation() {
        int count = mViews.size();
        for (int i = 0; i < count; i++) {
            final View child = mViews.get(i);
            child.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator animatorTitle = ObjectAnimator.ofFloat(child, "alpha", 0.0f, 1.0f);
                        animatorTitle.setDuration(400);
                        animatorTitle.start();
                    } else {
                        final ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", Utils.dp2px(500.0f), 0);
                        animator.setDuration(400);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }
                }
            }, i * 50);
        }
    }

    /**
     * The entry animation starts only through this override; other PopupWindow show methods are
     * not overridden here.
     */
    @Override public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();

    }

    /**
     * Called once per tap, after the tapped row's zoom animation has finished.
     */
    public interface OnSelectCallback {
        void onCreateCrmApproval();

        void onCreateContractRefund();
    }
}
