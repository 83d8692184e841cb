/*
 * Draws a white rounded rectangle inside the padding, plus a triangle reaching from that
 * rectangle's edge to the view's edge. setBubbleParams picks the side, sets padding equal to the
 * leg size on that side only so children sit inside the body, and invalidates. onDraw rebuilds the
 * path on every draw from the current size.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout drawn as a white rounded bubble with a triangular leg on one side. The leg sits
 * legOffset pixels along that side; the padding keeps the content clear of the leg.
 */
public class BubbleRelativeLayout extends RelativeLayout {

    public enum BubbleLegOrientation {
        TOP, LEFT, RIGHT, BOTTOM
    }

    /**
     * The smallest distance of the leg from the corner of its side, in pixels.
     */
    public static float MIN_LEG_DISTANCE = 30.0f;

    /**
     * Leg depth in raw pixels, not scaled by density; the padding on the leg's side uses the same
     * value.
     */
    private static final float LEG_SIZE = 16.0f;
    private static final float CORNER_RADIUS = 8.0f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private BubbleLegOrientation orientation = BubbleLegOrientation.LEFT;
    /**
     * Position of the leg's tip along its side, measured from the view's left edge for TOP and
     * BOTTOM, or its top edge for LEFT and RIGHT.
     */
    private float legOffset = MIN_LEG_DISTANCE;

    public BubbleRelativeLayout(Context context) {
        this(context, null);
    }

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
        // Applies the default LEFT side so the padding is in place before the first layout.
        setBubbleParams(orientation, (int) legOffset);
    }

    public void setBubbleParams(BubbleLegOrientation orientation, int legOffset) {
        this.orientation = orientation;
        // Offsets below the minimum are raised to it, so 10 becomes 30 while 50 stays 50.
        this.legOffset = Math.max(legOffset, MIN_LEG_DISTANCE);
        int leg = (int) LEG_SIZE;
        setPadding(orientation == BubbleLegOrientation.LEFT ? leg : 0,
                orientation == BubbleLegOrientation.TOP ? leg : 0,
                orientation == BubbleLegOrientation.RIGHT ? leg : 0,
                orientation == BubbleLegOrientation.BOTTOM ? leg : 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The body is the view minus its padding, so it stops LEG_SIZE short of the edge on the
        // leg's side.
        RectF body = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        path.reset();
        path.addRoundRect(body, CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW);
        float half = LEG_SIZE / 2;
        switch (orientation) {
            case LEFT:
                // With LEFT and offset 30, the triangle runs from (16, 22) to the tip at (0, 30)
                // and back to (16, 38).
                path.moveTo(body.left, legOffset - half);
                path.lineTo(0, legOffset);
                path.lineTo(body.left, legOffset + half);
                break;
            case RIGHT:
                path.moveTo(body.right, legOffset - half);
                path.lineTo(w, legOffset);
                path.lineTo(body.right, legOffset + half);
                break;
            case TOP:
                path.moveTo(legOffset - half, body.top);
                path.lineTo(legOffset, 0);
                path.lineTo(legOffset + half, body.top);
                break;
            case BOTTOM:
                path.moveTo(legOffset - half, body.bottom);
                path.lineTo(legOffset, h);
                path.lineTo(legOffset + half, body.bottom);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
        // Drawn before super.onDraw, so the bubble lies under the layout's own drawing and its
        // children.
        super.onDraw(canvas);
    }
}
