/*
 * A full-screen popup offering two kinds of new contract below a title, animated in when shown and
 * out when closed or when an option is picked. showAtLocation shows the window and then runs
 * showAnimation, which staggers the three views in mViews into place. The close control runs
 * closeAnimation, which staggers them out in reverse and dismisses after a fixed delay. Tapping
 * either option runs performClick, which plays a press animation, calls the matching
 * OnSelectCallback method and resets the views. The callback is passed to the constructor and
 * captured by the click listeners rather than stored.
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

public class CreateContractPopupWindow extends PopupWindow {
    /**
     * Bound to the constructing thread's looper; it schedules the staggered steps and the delayed
     * dismiss.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the title and then the two options; index order sets the show delay (i*50 ms) and the
     * close delay ((size-i-1)*30 ms).
     */
    private List<View> mViews = new ArrayList<>();

    public CreateContractPopupWindow(Context context, final OnSelectCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_create_contract, null);

        View title = view.findViewById(R.id.tv_title);

        View createCrmContract = view.findViewById(R.id.tv_create_crm_contract);
        createCrmContract.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });

        View createProjectContract = view.findViewById(R.id.tv_create_project_contract);
        createProjectContract.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });

        // The title is animated with the options but has no click listener.
        mViews.add(title);
        mViews.add(createCrmContract);
        mViews.add(createProjectContract);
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

        // Gives the window a background so that, with focus enabled, the back key and outside
        // touches can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 关闭
     */
    private void closeAnimation() {
        // With 3 views, the project option starts at 0 ms, the CRM option at 30 ms and the title
        // at 60 ms, and each runs 100 ms, so all finish by 160 ms.
        int size = mViews.size();
        for (int i = 0; i < size; i++) {
            final View view = mViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_title) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                        animator.setDuration(100);
                        animator.start();
                    } else {
                        // The slide distance is converted by Utils.dp2px, unlike the fixed pixel
                        // distance in ContractPopupWindow.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, Utils.dp2px(500));
                        animator.setDuration(100);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }

                }
            }, (size - i - 1) * 30);

        }
        // 200 + 3*30 = 290 ms, after the last exit animation ends at 160 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200 + mViews.size() * 30);
    }

    /**
     * 模拟点击动画，其他view缩小并淡出，点击view放大并淡出
     */
    private void performClick(final View view, final OnSelectCallback callback) {
        // The title and the other option shrink to half size and fade over 100 ms while the tapped
        // option doubles in size and fades.
        for (View v : mViews) {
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
                // A null callback returns before reset, so the views stay faded.
                if (callback == null) return;
                if (view.getId() == R.id.tv_create_crm_contract) {
                    callback.onCreateCrmContract();
                } else if (view.getId() == R.id.tv_create_project_contract) {
                    callback.onCreateProjectContract();
                }
                // This path only resets the views; no dismiss is issued here, unlike in
                // ContractPopupWindow.
                reset();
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
        // The restore to scale 1 and alpha 1 runs on the next frame while the views are INVISIBLE,
        // ready for the next showAnimation.
        for (View v : mViews) {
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
        // The views start at 0, 50 and 100 ms and each runs 400 ms, so the entry finishes at 500
        // ms; options slide up from Utils.dp2px(500) below.
        final int size = mViews.size();
        for (int i = 0; i < size; i++) {
            final View view = mViews.get(i);
            // Hidden first so nothing shows in its final position before its delayed entry.
            view.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_title) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                        animator.setDuration(400);
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", Utils.dp2px(500), 0);
                        animator.setDuration(400);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }
                }
            }, i * 50);

        }
    }

    /**
     * The entry animation runs only through this show method; other show methods are not
     * overridden.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * One method per option; performClick picks it by the tapped view's id.
     */
    public interface OnSelectCallback {
        void onCreateCrmContract();

        void onCreateProjectContract();
    }
}
