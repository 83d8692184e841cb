/*
 * A delayed step that animates one chooser item downward and closes the dialog once the last item
 * has finished.
 */
package com.pelvara.app.oa.projects.contract.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.dialog.OnCreateDialogListener;

/**
 * Has no constructor, so the caller must fill view, helper, listener, offset and index before
 * posting it.
 */
class ItemShowRunnable implements Runnable {
    View view;
    CreateContractViewHelper helper;
    OnCreateDialogListener listener;
    int offset;
    int index;

    @Override
    public void run() {
        view.setVisibility(View.VISIBLE);
        if (view.getId() == R.id.tv_title) {
            // The title fades out over 100 ms without a listener, so a title never triggers
            // onClose.
            ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
            translationY.setDuration(100);
            translationY.start();
        } else {
            // Other items slide from their current position down by offset pixels over 300 ms,
            // with a slight overshoot.
            ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 0, offset);
            translationY.setDuration(300);
            translationY.setInterpolator(new OvershootInterpolator(0.2f));
            translationY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // the last item finishing closes the dialog
                    if (index == helper.views.size() - 1) {
                        // The index is compared against helper.views as it stands when the
                        // animation ends, so changes to that list in the meantime move which item
                        // closes.
                        listener.onClose();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {


                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            translationY.start();
        }
    }
}
