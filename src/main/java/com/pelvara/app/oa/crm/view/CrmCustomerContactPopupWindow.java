/*
 * Full-screen popup offering two choices, creating a contact or linking one, with a staggered
 * entry animation when shown and a reversed exit when closed. mViews holds the title and both
 * choice views in order, and every animation walks that list; mHandler, built on the creating
 * thread's looper, runs the delayed steps. A choice click animates the views, then reports through
 * OnSelectCallback and resets them, while the close button plays the exit sequence and dismisses
 * once it ends.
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

import java.util.ArrayList;
import java.util.List;

public class CrmCustomerContactPopupWindow extends PopupWindow {

    /**
     * Order matters: index sets the entry delay and, reversed, the exit delay, and the title is
     * told apart by its id.
     */
    private List<View> mViews = new ArrayList<>();
    private Handler mHandler = new Handler();

    public CrmCustomerContactPopupWindow(Context context, final OnSelectCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_add_customer_contact, null);

        View title = view.findViewById(R.id.tv_title);
        View create = view.findViewById(R.id.tv_create_contact);
        create.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });
        View link = view.findViewById(R.id.tv_link_contact);
        link.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });
        // Title first, then the two choices, giving three entries.
        mViews.add(title);
        mViews.add(create);
        mViews.add(link);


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
        // A non-null background together with focusable lets the popup take the back key and
        // outside touches.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Runs the entry order backwards: with three views the last choice starts at 0 ms, the first
     * choice at 30 ms and the title at 60 ms.
     */
    private void closeAnimation() {
        final int size = mViews.size();
        for (int i = 0; i < size; ++i) {
            final View child = mViews.get(i);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Made visible first so a view left invisible after reset still shows its exit
                    // motion.
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(child, "alpha", 1f, 0f);
                        translateAnimator.setDuration(100);
                        translateAnimator.start();
                    } else {
                        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(child, "translationY", 0, 1600f);
                        translateAnimator.setDuration(100);
                        translateAnimator.setInterpolator(new OvershootInterpolator());
                        translateAnimator.start();
                    }
                }
            }, ((size - i - 1) * 30));
        }
        // Waits for the staggered starts plus margin, 3 × 30 + 200 = 290 ms, before removing the
        // window.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mViews.size() * 30 + 200);
    }


    /**
     * The other views shrink to half size and fade while the clicked view doubles and fades, all
     * over 100 ms; the callback waits for the clicked view's animation to end.
     */
    private void performClick(final View clickView, final OnSelectCallback callback) {
        for (View view : mViews) {
            if (view == clickView) {
                continue;
            }
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.5f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.5f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            AnimatorSet set1 = new AnimatorSet();
            set1.play(alpha).with(scaleX).with(scaleY);
            set1.setDuration(100);
            set1.start();
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(clickView, "scaleX", 1f, 2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(clickView, "scaleY", 1f, 2f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(clickView, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.play(alpha).with(scaleX).with(scaleY);
        set.setDuration(100);
        set.start();
        // Attached right after start(); the end event still arrives because start() runs
        // asynchronously on the main thread.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With no callback this returns before reset, so the views keep their faded end
                // state.
                if (callback == null) {
                    return;
                }
                // The clicked view's id decides which callback runs; the title never reaches here
                // because only the two choices have this click handler.
                if (clickView.getId() == R.id.tv_create_contact) {
                    callback.onCreateContact();
                } else if (clickView.getId() == R.id.tv_link_contact) {
                    callback.onLinkContact();
                }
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
     * Sets all views back toward full size and opacity but leaves them invisible, ready for the
     * next showAnimation.
     */
    private void reset() {
        for (View view : mViews) {
            view.animate().scaleX(1).scaleY(1).alpha(1);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Staggers entries by 50 ms per index: title fades in at 0 ms, the choices rise from 1000 px
     * below at 50 and 100 ms, each over 400 ms.
     */
    private void showAnimation() {
        int size = mViews.size();
        for (int i = 0; i < size; ++i) {
            final View child = mViews.get(i);
            // Hidden at once so each view stays out of sight until its own delayed slot.
            child.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(child, "alpha", 0f, 1f);
                        translateAnimator.setDuration(400);
                        translateAnimator.start();
                    } else {
                        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(child, "translationY", 1000f, 0f);
                        translateAnimator.setDuration(400);
                        translateAnimator.setInterpolator(new OvershootInterpolator());
                        translateAnimator.start();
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


    /**
     * Receives which choice was tapped, called once the tap animation has finished.
     */
    public interface OnSelectCallback {
        void onCreateContact();

        void onLinkContact();
    }
}
