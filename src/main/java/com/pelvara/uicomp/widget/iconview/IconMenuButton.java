/*
 * Draws one icon, horizontally centered, at positions given as fractions of the view's height, and
 * moves the text to another fraction of the height. The icon's side is twice the gap between its
 * relative top and relative center, so it scales with the view. onDraw turns these fractions into
 * bounds and translates the canvas before TextView draws the text. The constructor sets the
 * drawable before the positions, since a null drawable resets them all to 0.
 */
package com.pelvara.uicomp.widget.iconview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pelvara.uicomp.R;

public class IconMenuButton extends TextView {
    private Drawable mDrawable; // 图标
    private Rect rect;
    // 图标上边缘相对控件高度的位置比例
    private float mDrawableRelativeTopPosition;
    // 图标中心相对控件高度的位置比例
    private float mDrawableRelativeCenterPosition;
    // 文字占中位置的百分比
    private float mTextRelativePosition;
    // 是否是正方形
    private boolean mIsSquare;

    public IconMenuButton(Context context) {
        this(context, null);
    }

    public IconMenuButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconMenuWidget, defStyleAttr, 0);
        Drawable drawable = a.getDrawable(R.styleable.IconMenuWidget_drawable);
        setCompoundDrawable(drawable);
        float topPosition = a.getFloat(R.styleable.IconMenuWidget_drawableRelativeTopPosition, 0);
        float centerPosition = a.getFloat(R.styleable.IconMenuWidget_drawableRelativeCenterPosition, 0);
        setDrawablePosition(topPosition, centerPosition);
        float textRelativePosition = a.getFloat(R.styleable.IconMenuWidget_textRelativePosition, 0.5f);
        setTextPosition(textRelativePosition);
        boolean isRound = a.getBoolean(R.styleable.IconMenuWidget_isSquare, false);
        setIsSquare(isRound);
        setGravity(Gravity.CENTER);
        rect = new Rect();
        a.recycle();
    }

    public void setCompoundDrawable(Drawable drawable) {
        if (mDrawable != null) {
            mDrawable.setCallback(null);
            unscheduleDrawable(mDrawable);
        }
        if (drawable == null) {
            mDrawable = null;
            mDrawableRelativeTopPosition = 0f;
            mDrawableRelativeCenterPosition = 0f;
            // A drawable set after clearing needs its positions set again. A text position of 0
            // would shift the text up by half the height.
            mTextRelativePosition = 0f;
        } else {
            mDrawable = drawable;
        }
        if (mDrawable != null) {
            // 设置图片Callback
            mDrawable.setCallback(this);
            mDrawable.setState(getDrawableState());
            mDrawable.setVisible(getVisibility() == VISIBLE, false);
            mDrawable.setState(null);
            // The minimum height is the icon's intrinsic height, not the relative size that is
            // drawn.
            setMinHeight(mDrawable.getIntrinsicHeight());
        }
        refreshDrawableState();
    }

    /**
     * icon位置在不同的屏幕下还是相对一致，需要传入相对位置
     */
    public void setDrawablePosition(float relativeTopPosition, float relativeCenterPosition) {
        mDrawableRelativeTopPosition = relativeTopPosition;
        mDrawableRelativeCenterPosition = relativeCenterPosition;
        invalidate();
    }

    /**
     * text需要相对于整个控件中心来调整
     */
    public void setTextPosition(float relativePosition) {
        // Read only in onDraw; nothing is invalidated here.
        mTextRelativePosition = relativePosition;
    }

    public void setIsSquare(boolean isSquare) {
        // Read only in onMeasure; no new layout is requested here.
        mIsSquare = isSquare;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable != null) {
            rect.top = (int) (getHeight() * mDrawableRelativeTopPosition);
            // For example, with height 100, top 0.2 and center 0.4, top = 20 and side = 2*100*0.2
            // = 40, so the icon spans 20..60 centered at 40. With both fractions left at 0 the
            // bounds have zero size.
            int width = (int) (getHeight() * 2 * (mDrawableRelativeCenterPosition - mDrawableRelativeTopPosition));
            rect.left = (getMeasuredWidth() - width) / 2;
            rect.bottom = rect.top + width;
            rect.right = rect.left + width;
            mDrawable.setBounds(rect);
            mDrawable.draw(canvas);
            // Moves the centered text by the gap between the text fraction and the middle. A value
            // of 0.5 leaves the text in place, while 0.75 on a 100 px view moves it down 25.
            canvas.translate(0, getMeasuredHeight() * (mTextRelativePosition - 0.5f));
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is measured normally first, and only then is the height replaced by the
        // measured width.
        if (mIsSquare) {
            // height = width
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The icon is not a TextView compound drawable, so claiming it here lets its redraw
        // requests reach this view.
        return who == mDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mDrawable != null) {
            int[] myDrawableState = getDrawableState();
            mDrawable.setState(myDrawableState);
            invalidate();
        }
    }

}
