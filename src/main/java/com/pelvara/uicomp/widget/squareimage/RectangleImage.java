/*
 * Sizes an ImageView to a fixed width-to-height ratio. One side comes from ImageView's own
 * measurement, and the other is derived from the scale. The scale is read from the widthScale XML
 * attribute, defaults to 1 (a square), and can be changed with setScale. setAlong picks which side
 * is measured.
 */
package com.pelvara.uicomp.widget.squareimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvara.uicomp.R;

public class RectangleImage extends ImageView {

    private float scale;

    private static final int DEFAULT_SCALE = 1;

    public enum FixedAlong {
        width, height
    }

    private FixedAlong fixedAlong = FixedAlong.width;
    int squareDimen = 1;

    public RectangleImage(Context context) {
        super(context);
        init(context, null);
    }

    public RectangleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RectangleImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RectangleImage, 0, 0);
            scale = array.getFloat(R.styleable.RectangleImage_widthScale, DEFAULT_SCALE);
            array.recycle();
        }else{
            scale = DEFAULT_SCALE;
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAlong(FixedAlong fixedAlong) {
        if (fixedAlong != this.fixedAlong)
            this.fixedAlong = fixedAlong;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // squareDimen starts at 1 and only grows, so the view keeps the largest size it has
        // measured and never shrinks on later passes.
        int measureDimen = squareDimen;
        if (fixedAlong == FixedAlong.width) {
            measureDimen = getMeasuredWidth();
        } else {
            measureDimen = getMeasuredHeight();
        }
        if (measureDimen > squareDimen) {
            squareDimen = measureDimen;
        }


        if (fixedAlong == FixedAlong.width) {
            // The scale is width over height: a width of 600 with scale 1.5 gives a height of 400,
            // and in the branch below a height of 400 with scale 1.5 gives a width of 600. The
            // float results are truncated to int.
            setMeasuredDimension(squareDimen, new Float(squareDimen / scale).intValue());
        } else {
            setMeasuredDimension(new Float(squareDimen * scale).intValue(), squareDimen);
        }
    }

}
