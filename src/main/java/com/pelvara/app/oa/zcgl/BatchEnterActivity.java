/*
 * Entry screen that reveals its title and a batch-create option with a short animation, then
 * routes taps on them. onCreate hides both views, waits for the first layout pass, and after a
 * further 300 ms calls animateViews. animateViews staggers the views by 50 ms each, fading the
 * title in and sliding the other view up from below with an overshoot. Tapping close finishes;
 * tapping the batch option opens BatchCreateActivity and finishes this screen, so back does not
 * return here.
 */
package com.pelvara.app.oa.zcgl;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;

public class BatchEnterActivity extends BaseOrientationActivity implements View.OnClickListener {

    @BindView(R.id.root_view)
    View mRootView;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.mCloseText)
    TextView mFabClose;
    @BindView(R.id.llBatchCreate)
    View llBatchCreate;

    public static void toBatchEnter(Context context) {
        Intent intent = new Intent(context, BatchEnterActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mCloseText) {
            finish();
        } else if (view.getId() == R.id.llBatchCreate) {
            BatchCreateActivity.toBatchCreate(BatchEnterActivity.this);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zcgl_batch_enter);
        ButterKnife.bind(this);

        mFabClose.setOnClickListener(this);
        llBatchCreate.setOnClickListener(this);

        // Hidden until the first layout has run, so neither view shows before its animation
        // starts.
        mTitle.setVisibility(View.INVISIBLE);
        llBatchCreate.setVisibility(View.INVISIBLE);

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call so the animation runs only once;
                // below API 16, only the older method name is available.
                if (Build.VERSION.SDK_INT >= 16) {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateViews(new View[]{mTitle, llBatchCreate});
                    }
                }, 300);
            }
        });
    }

    private void animateViews(final View[] views) {
        // Set visible first because the loop below stops at the first view that is not visible;
        // each view is then hidden again until its delayed start.
        mTitle.setVisibility(View.VISIBLE);
        llBatchCreate.setVisibility(View.VISIBLE);

        for (int i = 0; i < views.length; i++) {
            if (views[i].getVisibility() != View.VISIBLE) {
                break;
            }

            final View view = views[i];
            view.setVisibility(View.INVISIBLE);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);

                    ObjectAnimator animator = null;
                    if (view.getId() == R.id.title) {
                        animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
                    } else {
                        // Starts 2000 px below its resting place and overshoots slightly on
                        // arrival.
                        animator = ObjectAnimator.ofFloat(view, "translationY", 2000, 0);
                        animator.setInterpolator(new OvershootInterpolator(1.2f));
                    }

                    animator.setDuration(300);
                    animator.start();
                }
            }, (0 + i) * 50);
        }
    }
}
