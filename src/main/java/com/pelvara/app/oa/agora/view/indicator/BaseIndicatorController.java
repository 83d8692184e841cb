package com.pelvara.app.oa.agora.view.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Draws a loading indicator into a host view: the host calls draw from its onDraw and the
 * animators from createAnimators redraw it through postInvalidate. Sizes are the host's.
 */
public abstract class BaseIndicatorController {

    private View target;

    public void setTarget(View target) {
        this.target = target;
    }

    public View getTarget() {
        return target;
    }

    /** Host width in px; 0 without a host. */
    public int getWidth() {
        return target == null ? 0 : target.getWidth();
    }

    /** Host height in px; 0 without a host. */
    public int getHeight() {
        return target == null ? 0 : target.getHeight();
    }

    /** Asks the host to redraw; safe from animator callbacks on any thread. */
    public void postInvalidate() {
        if (target != null) {
            target.postInvalidate();
        }
    }

    public abstract void draw(Canvas canvas, Paint paint);

    /** Builds and starts the animators that drive the drawing. */
    public abstract List<Animator> createAnimators();
}
