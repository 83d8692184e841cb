/*
 * Builds a full-screen popup with three ways to add a contact, animating its rows in on show and
 * out on close. mContentViews holds the title and the three option rows in a fixed order that sets
 * each view's delay. showAtLocation runs showAnimation after the window appears, and the close
 * control runs closeAnimation, which ends in dismiss. A tapped row goes through performClick. When
 * its animation ends, the view id picks the OnSelectCallback method, and reset then hides the
 * rows.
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

public class CrmCreateContactPopupWindow extends PopupWindow{

    /**
     * Bound to the looper of the constructing thread; the staggered show and close steps and the
     * delayed dismiss all run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Public list of the animated views in the order title, take-card, add, import. Adding or
     * reordering entries changes every stagger delay and the dismiss time, since all of them
     * derive from the list index and size.
     */
    public List<View> mContentViews = new ArrayList<>();

    public CrmCreateContactPopupWindow(Context context, final OnSelectCallback callback) {
        super();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_add_contact, null);
        final View mViewTitle = view.findViewById(R.id.tv_title);
        final View mViewTakeCard = view.findViewById(R.id.tv_take_card);
        // All three option rows route to performClick, which tells them apart later by view id.
        mViewTakeCard.setOnClickListener(new OnSingleClickListener() {
            @Override public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });

        final View mViewAddContact = view.findViewById(R.id.tv_add_contact);
        mViewAddContact.setOnClickListener(new OnSingleClickListener() {
            @Override public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });

        final View mViewImportContact = view.findViewById(R.id.tv_import_contact);
        mViewImportContact.setOnClickListener(new OnSingleClickListener() {
            @Override public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });

        // The title goes first, so it is the first to appear and the last to leave.
        mContentViews.add(mViewTitle);
        mContentViews.add(mViewTakeCard);
        mContentViews.add(mViewAddContact);
        mContentViews.add(mViewImportContact);

        view.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override public void onSingleClick(View view) {
                closeAnimation();
            }
        });
        // Match-parent size makes the popup fill its parent; focusable lets it receive key input
        // while shown.
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Reverses the entry order in 30 ms steps. With four views, the title waits 90 ms, the
     * take-card row 60 ms, the add row 30 ms and the import row 0 ms. Rows slide down by a fixed
     * 1600 pixels, further than the 1000 pixels they rise from on show, and the title fades out,
     * each step lasting 100 ms.
     */
    private void closeAnimation() {
        int count = mContentViews.size();
        for (int i = 0; i < count; i++) {
            final View child = mContentViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Forced visible first so that a view left invisible by reset still shows its
                    // exit movement.
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator animatorTitle = ObjectAnimator.ofFloat(child, "alpha", 1.0f, 0.0f);
                        animatorTitle.setDuration(100);
                        animatorTitle.start();
                    } else {
                        final ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 0, 1600);
                        animator.setDuration(100);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }
                }
            }, (count - i - 1) * 30);
        }
        // The dismiss comes at 4 * 30 + 200 = 320 ms, after the last step, which starts at 90 ms
        // and runs 100 ms, has finished.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mContentViews.size() * 30 + 200);
    }

    /**
     * The other views shrink to half size and fade, while the tapped view grows to double size and
     * fades, all over 100 ms. The callback is chosen only when the tapped view's animation ends.
     */
    private void performClick(View clickView, final OnSelectCallback callback) {
        for (View view : mContentViews) {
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
                // A null callback returns here, so no method is called and reset is skipped.
                if (callback == null) return;
                // The view id selects one of the three callback methods; an unmatched id calls
                // none but still reaches reset.
                if (clickView.getId() == R.id.tv_take_card) {
                    callback.onTakeCard();
                } else if (clickView.getId() == R.id.tv_add_contact) {
                    callback.onCreateContactByUser();
                }else if (clickView.getId() == R.id.tv_import_contact){
                    callback.onImportContact();
                }

                // Restores the views and hides them, so the next showAnimation starts from
                // invisible rows.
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
     * Runs the scale and alpha back to 1 in the background while each view is set invisible at
     * once.
     */
    private void reset(){
        for (View view : mContentViews) {
            view.animate().scaleX(1).scaleY(1).alpha(1.0f);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides all views, then reveals them at 0, 50, 100 and 150 ms for four views. The title fades
     * in and each row rises from a fixed 1000 pixels to 0 with an overshoot, each over 400 ms.
     */
    private void showAnimation() {
        int count = mContentViews.size();
        for (int i = 0; i < count; i++) {
            final View child = mContentViews.get(i);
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
                        final ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 1000, 0);
                        animator.setDuration(400);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }
                }
            }, i * 50);
        }
    }

    /**
     * Only this show method starts the entry animation; it runs after the window is attached.
     */
    @Override public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();

    }

    /**
     * One method per option row, each called after that row's tap animation completes.
     */
    public interface OnSelectCallback {
        void onTakeCard();

        void onCreateContactByUser();

        void onImportContact();
    }
}
