/*
 * Sizes an ImageView as a square whose side is the screen width in pixels times a scale, taken
 * from the imageScale XML attribute or from setImageScale. onMeasure lets ImageView measure first,
 * then replaces that result with this screen-based square, so the parent's constraints do not
 * limit the size.
 */
package com.pelvara.uicomp.widget.squareimage;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.pelvara.uicomp.R;

public class AutoFitImage extends ImageView {

    private Context mContext;
    private int mChildWidth;

    private int mChildHeight;

    private float mImageScale = 1.0f;
    int squareDimen = 1;


    public AutoFitImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoFitImageWidget);
            mImageScale = a.getFloat(R.styleable.AutoFitImageWidget_imageScale, 1.0f);
            a.recycle();
        }
    }

    public void setImageScale(float scale) {
        mImageScale = scale;
    }

    /**
     * Casts the context to Activity, so the view must be created with an Activity context or this
     * throws ClassCastException.
     */
    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 1080-pixel-wide screen and scale 0.5 give 540, truncated toward zero.
        mChildWidth = (int) (getScreenWidth() * mImageScale);
        mChildHeight = mChildWidth;
        setMeasuredDimension(mChildWidth, mChildHeight);
    }

}
