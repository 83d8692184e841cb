/*
 * Draws three concentric circles around the view's centre: a thin white circle at the inner
 * radius, a coloured ring of configurable width just outside it, and another thin white circle on
 * the ring's outer edge. Ring colour, ring width and inner radius come from styled attributes,
 * with defaults of black, 4dp and 80dp.
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

public class RingView extends View {

    private Paint paint = new Paint();
    float ringWidth;
    int ringColor;
    float innerCircleRadius; //内圆半径

    public RingView(Context context) {
        this(context, null);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingView);
        ringColor = typedArray.getColor(1, getResources().getColor(R.color.color_black));
        ringWidth = typedArray.getDimension(2, Utils.dp2px(4.0F));
        innerCircleRadius = typedArray.getDimension(0, Utils.dp2px(80.0F));
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the width is used for both the x and the y of the centre.
        int center = getWidth() / 2;

        paint.setColor(getResources().getColor(R.color.color_white));
        paint.setStrokeWidth(2);
        canvas.drawCircle(center, center, innerCircleRadius, paint);

        paint.setColor(ringColor);
        paint.setStrokeWidth(ringWidth);
        // The ring's centre line sits 1px past the inner circle plus half the ring width. With
        // radius 80 and width 4 that is 83, so the ring covers 81 to 85 and just meets the 2px
        // white line at 80.
        canvas.drawCircle(center, center, innerCircleRadius + 1 + ringWidth / 2, paint);

        paint.setColor(getResources().getColor(R.color.color_white));
        paint.setStrokeWidth(2);
        // A radius of inner + width + 2 puts the outer 2px white line against the ring's outer
        // edge. For 80 + 4 + 2 = 86 the line covers 85 to 87.
        canvas.drawCircle(center, center, innerCircleRadius + ringWidth + 2, paint);
        super.onDraw(canvas);
    }
}
