/*
 * Draws three circles in a row, and each circle is scaled and faded by its own pair of animators
 * that repeat forever. The update listeners write into the scales and alphas arrays and call
 * postInvalidate, and draw reads those arrays on the next frame. The outer two circles start 350
 * ms after the middle one, so the middle circle pulses first.
 */
package com.pelvara.app.oa.agora.view.indicator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class BallBeatIndicator extends BaseIndicatorController {

    private float[] scales = new float[]{1, 1, 1};
    int[] alphas = new int[]{255, 255, 255};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 4;
        // The width holds three diameters plus two 4-px gaps, so a width of 100 gives a radius of
        // (100 - 8) / 6 ≈ 15.33.
        float radius = (getWidth() - circleSpacing * 2) / 6;
        // This is the center of the leftmost circle: the middle circle sits at width/2, and each
        // neighbor is one diameter plus one gap away from it.
        float x = getWidth() / 2 - (radius * 2 + circleSpacing);
        float y = getHeight() / 2;
        for (int i = 0; i < 3; i++) {
            // save and restore keep one circle's translate and scale from adding onto the next
            // circle's.
            canvas.save();
            float translateX = x + radius * 2 * i + circleSpacing * i;
            canvas.translate(translateX, y);
            // The circle is drawn at the origin after the translate, so the scale shrinks it
            // around its own center.
            canvas.scale(scales[i], scales[i]);
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        int[] delays = new int[]{350, 0, 350};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            // One 1500 ms cycle runs 1 → 0.75 → 1, and a repeat count of -1 is
            // ValueAnimator.INFINITE.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.75f, 1);
            scaleAnim.setDuration(1500);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            scaleAnim.start();

            // The alpha runs 255 → 51 → 255 on the same timing and delay as the scale, so each
            // circle fades while it shrinks.
            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 51, 255);
            alphaAnim.setDuration(1500);
            alphaAnim.setRepeatCount(-1);
            alphaAnim.setStartDelay(delays[i]);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphas[index] = (int) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            alphaAnim.start();
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }
}
