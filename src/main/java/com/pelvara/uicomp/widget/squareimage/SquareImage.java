/*
 * Forces an ImageView to be square, using ImageView's own measured width as the side. fixedAlong
 * stays width because nothing in this class changes it.
 */
package com.pelvara.uicomp.widget.squareimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImage extends ImageView {

    public enum FixedAlong {
        width, height
    }

    private FixedAlong fixedAlong = FixedAlong.width;
    int squareDimen = 1;

    public SquareImage(Context context) {
        super(context);
    }

    public SquareImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureDimen = squareDimen;
        if (fixedAlong == FixedAlong.width) {
            measureDimen = getMeasuredWidth();
        } else {
            measureDimen = getMeasuredHeight();
        }
        // The side only grows from its starting value of 1, so after a 500-pixel pass, a later
        // 300-pixel measurement still yields 500x500.
        if (measureDimen > squareDimen) {
            squareDimen = measureDimen;
        }


        setMeasuredDimension(squareDimen, squareDimen);
    }

}
