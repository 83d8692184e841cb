/*
 * Inflates a chooser panel with a title, six create buttons and a close button, and animates it in
 * and out. createView wires each button to animateSelection and records the animated views in
 * views, in display order. animateIn then reveals them one by one with a stagger. A click fades
 * the other views, grows and fades the clicked one, calls the matching listener method when that
 * finishes, and then resets and hides every view. createView must run before animateIn or
 * setTitle, because both depend on the views and the title it stores.
 */
package com.pelvara.app.oa.projects.contract.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.dialog.OnCreateDialogListener;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CreateContractViewHelper {
    /**
     * The index of each entry sets its reveal delay in animateIn and decides which item counts as
     * last in ItemShowRunnable. createView appends without clearing, so each call to it adds more
     * entries.
     */
    public List<View> views = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this helper, and the
     * delayed reveals in animateIn run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Assigned only by createView. setTitle does nothing before that.
     */
    private TextView titleView;

    /**
     * Every other recorded view shrinks to half size and fades out, while the clicked view grows
     * to 1.5x and fades out. All of these run for 100 ms in parallel. The action is dispatched
     * only when the clicked view's set ends.
     */
    private void animateSelection(View view, final OnCreateDialogListener listener) {
        for (int i = 0; i < views.size(); i++) {
            View tmp = views.get(i);
            // Skips the clicked view here so that it gets the grow-and-fade animation below
            // instead of the shrink.
            if (tmp == view) continue;
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(tmp, "scaleX", 1f, 0.5f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(tmp, "scaleY", 1f, 0.5f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(tmp, "alpha", 1f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.play(alpha).with(scaleX).with(scaleY);
            set.setDuration(100);
            set.start();
        }


        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.5f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.play(alpha).with(scaleX).with(scaleY);
        set.setDuration(100);
        set.start();


        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // An early return with a null listener also skips resetViews, so the views stay
                // faded and scaled.
                if (listener == null) return;
                // Dispatch goes by view id, not by the text on the button. The order types 12 and
                // 13 relabel the two contract buttons, but they still call onContractReceive and
                // onContractPayment.
                if (view.getId() == R.id.contract_receive) {
                    listener.onContractReceive();
                } else if (view.getId() == R.id.contract_payment) {
                    listener.onContractPayment();
                } else if (view.getId() == R.id.record_receive) {
                    listener.onRecordReceive();
                } else if (view.getId() == R.id.record_payment) {
                    listener.onRecordPayment();
                } else if (view.getId() == R.id.invoice_receive) {
                    listener.onInvoiceReceive();
                } else if (view.getId() == R.id.invoice_payment) {
                    listener.onInvoicePayment();
                }
                // Runs after the callback, so the listener sees the panel still in its faded
                // state.
                resetViews();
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
     * Animates scale and alpha back to 1 and hides each view at once. A later animateIn then
     * starts from full size and opacity and makes the views visible again.
     */
    private void resetViews() {
        for (View view : views) {
            view.animate().scaleX(1f).scaleY(1f).alpha(1f);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wires the six buttons and builds the views list. The list always holds the title and the two
     * contract buttons. Order type 10 adds the four record and invoice buttons, while types 8, 12
     * and 13 hide them. Any other orderType leaves those four buttons visible but out of views, so
     * animateIn never staggers them and resetViews never hides them.
     */
    public View createView(Context context, final OnCreateDialogListener listener, int orderType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.contract_select_create_layout, null);
        titleView = rootView.findViewById(R.id.tv_title);
        View contractReceive = rootView.findViewById(R.id.contract_receive);
        // All six click handlers are the same: each passes the clicked view and the listener to
        // animateSelection.
        contractReceive.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateSelection(v, listener);
            }
        });
        View contractPayment = rootView.findViewById(R.id.contract_payment);
        contractPayment.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateSelection(v, listener);
            }
        });
        View recordReceive = rootView.findViewById(R.id.record_receive);
        recordReceive.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateSelection(v, listener);
            }
        });
        View recordPayment = rootView.findViewById(R.id.record_payment);
        recordPayment.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateSelection(v, listener);
            }
        });
        View invoiceReceive = rootView.findViewById(R.id.invoice_receive);
        invoiceReceive.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateSelection(v, listener);
            }
        });

        final View invoicePayment = rootView.findViewById(R.id.invoice_payment);
        invoicePayment.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateSelection(v, listener);
            }
        });

        // The title goes in first so that it gets index 0 and appears immediately in animateIn.
        views.add(titleView);
        views.add(contractReceive);
        views.add(contractPayment);
        if (orderType == 8) {
            recordReceive.setVisibility(View.GONE);
            recordPayment.setVisibility(View.GONE);
            invoiceReceive.setVisibility(View.GONE);
            invoicePayment.setVisibility(View.GONE);
        } else if (orderType == 10) {
            views.add(recordReceive);
            views.add(recordPayment);
            views.add(invoiceReceive);
            views.add(invoicePayment);
        } else if (orderType == 12) {//应付
            recordReceive.setVisibility(View.GONE);
            recordPayment.setVisibility(View.GONE);
            invoiceReceive.setVisibility(View.GONE);
            invoicePayment.setVisibility(View.GONE);
            // Payable mode reuses the two contract buttons with payment artwork and text, with 10
            // dp between icon and text, and a fixed "新增" title.
            setDrawableText(context.getResources().getDrawable(R.drawable.record_payment_img), (TextView) contractReceive, context.getString(R.string.contract_apply_payment), Utils.dp2px(10));
            setDrawableText(context.getResources().getDrawable(R.drawable.invoice_payment_img), (TextView) contractPayment, context.getString(R.string.contract_payment_invoice1), Utils.dp2px(10));
            titleView.setText("新增");
        } else if (orderType == 13) {//应收
            recordReceive.setVisibility(View.GONE);
            recordPayment.setVisibility(View.GONE);
            invoiceReceive.setVisibility(View.GONE);
            invoicePayment.setVisibility(View.GONE);
            // The receivable version of the same relabelling, using the receive artwork and text.
            setDrawableText(context.getResources().getDrawable(R.drawable.record_receive_img), (TextView) contractReceive, context.getString(R.string.contract_apply_receive), Utils.dp2px(10));
            setDrawableText(context.getResources().getDrawable(R.drawable.invoice_receive_img), (TextView) contractPayment, context.getString(R.string.contract_receive_invoice), Utils.dp2px(10));
            titleView.setText("新增");
        }

        // The close button calls the listener without a null check, so createView needs a non-null
        // listener for this button to work.
        View cancel = rootView.findViewById(R.id.tv_close);
        cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                listener.onClose();
            }
        });
        return rootView;
    }

    /**
     * Places the drawable above the text. The bounds must be set first, because
     * setCompoundDrawables draws at the bounds already on the drawable. A null drawable or
     * TextView leaves everything unchanged.
     */
    public void setDrawableText(Drawable drawable, TextView tv, String name, int space) {
        if (null == drawable || null == tv)
            return;
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, drawable, null, null);
        tv.setCompoundDrawablePadding(space);
        tv.setText(name);
    }

    public void setTitle(String type) {
        if (titleView != null) {
            titleView.setText(type);
        }
    }

    /**
     * Hides every recorded view, then reveals each one after i × 50 ms. For example, with seven
     * views the delays run 0, 50 and so on up to 300 ms.
     */
    public void animateIn() {
        int count = views.size();
        for (int i = 0; i < count; i++) {
            final View view = views.get(i);
            view.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    // The title only fades in over 400 ms. Every other view slides up from 2000 px
                    // below over 500 ms with a mild overshoot.
                    if (view.getId() == R.id.tv_title) {
                        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
                        translationY.setDuration(400);
                        translationY.start();
                    } else {
                        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 2000, 0);
                        translationY.setDuration(500);
                        translationY.setInterpolator(new OvershootInterpolator(0.8f));
                        translationY.start();
                    }

                }
            }, i * 50);
        }
    }
}
