/*
 * Draws one icon beside centered text in a TextView, placing the icon itself in onDraw instead of
 * through TextView's own compound drawable layout. setCompoundDrawables keeps a single drawable
 * and records its side in gravity. Its size comes from the drawable, or from
 * setCompoundDrawablesSize if that is called later. onDraw combines side, mode, padding, measured
 * text width and text size into the icon's bounds. In centered mode it also translates the canvas
 * so the text drawn by TextView moves away from the icon, keeping the pair centered as one block.
 */
package com.pelvara.uicomp.widget.iconview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pelvara.uicomp.R;

@SuppressLint("NewApi")
public class IconCompoundText extends TextView {

    private static final int DRAWBLE_GRAVITY_LEFT = 1;
    private static final int DRAWBLE_GRAVITY_TOP = 2;
    private static final int DRAWBLE_GRAVITY_RIGHT = 3;
    private static final int DRAWBLE_GRAVITY_BOTTOM = 4;
    /**
     * Side of the current icon, one of the DRAWBLE_GRAVITY codes, or 0 after the icon is cleared,
     * in which case onDraw matches no branch and draws no icon.
     */
    private int gravity;
    // 图标与文字作为整体居中
    public static final int DRAWABLE_MODE_CENTER = 0;
    // 文字相对于控件居中，图标放在文字旁边
    public static final int DRAWABLE_MODE_TEXT_CENTER = 1;
    // 显示模式，默认是居中
    private int mDrawableMode;

    private Drawable mDrawable; // 图标
    private int mDrawablePadding; // 文字与图标的间距
    private int mDrawableWidth; // 图标指定的宽度
    private int mDrawableHeight; // 图标指定的高度
    private Rect rect;

    public IconCompoundText(Context context) {
        this(context, null);
    }

    public IconCompoundText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconCompoundText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconCompoundWidget, defStyleAttr, 0);
        Drawable leftDrawable = a.getDrawable(R.styleable.IconCompoundWidget_drawableLeft);
        Drawable topDrawable = a.getDrawable(R.styleable.IconCompoundWidget_drawableTop);
        Drawable rightDrawable = a.getDrawable(R.styleable.IconCompoundWidget_drawableRight);
        Drawable bottomDrawable = a.getDrawable(R.styleable.IconCompoundWidget_drawableBottom);
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);

        int internalPadding = a.getDimensionPixelSize(R.styleable.IconCompoundWidget_drawablePadding, getResources()
                .getDimensionPixelSize(R.dimen.iconcompoundText_widget_default_drawable_padding));
        mDrawableMode = a.getInteger(R.styleable.IconCompoundWidget_drawableMode, DRAWABLE_MODE_CENTER);
        setCompoundDrawablePadding(internalPadding);

        int drawableWidth = a.getDimensionPixelSize(R.styleable.IconCompoundWidget_drawableWidth, 0);
        int drawableHeight = a.getDimensionPixelSize(R.styleable.IconCompoundWidget_drawableHeight, 0);
        // This must follow setCompoundDrawables, which resets the size to the drawable's intrinsic
        // size. This call then overrides it only when both attributes are non-zero.
        setCompoundDrawablesSize(drawableWidth, drawableHeight);
        // onDraw's offsets assume TextView starts with the text centered both ways.
        setGravity(Gravity.CENTER);
        rect = new Rect();
        a.recycle();
    }

    @Override
    public void setCompoundDrawablePadding(int padding) {
        // The padding is kept here and not passed to TextView. onDraw uses it for spacing, and
        // setCompoundDrawables checks it before clearing the icon.
        this.mDrawablePadding = padding;
        invalidate();
    }

    public void setDrawableMode(int mode) {
        // Any other value throws IllegalStateException and keeps the current mode.
        if (mode == DRAWABLE_MODE_CENTER || mode == DRAWABLE_MODE_TEXT_CENTER) {
            mDrawableMode = mode;
            invalidate();
        } else {
            throw new IllegalStateException("the mode " + mode + " is not supported");
        }

    }

    /**
     * 传入的四个图片只取一个，按左、上、右、下的顺序，后面的覆盖前面的。
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // The checks below run in the order left, top, right, bottom, so the last non-null
        // argument wins; given left and bottom, the bottom icon is kept with gravity BOTTOM.
        boolean defaultDrawables = (left != null || top != null || right != null || bottom != null);
        Drawable oldDrawable = mDrawable;
        if (defaultDrawables) {
            if (left != null) {
                this.mDrawable = left;
                gravity = DRAWBLE_GRAVITY_LEFT;
            }
            if (top != null) {
                this.mDrawable = top;
                gravity = DRAWBLE_GRAVITY_TOP;
            }
            if (right != null) {
                this.mDrawable = right;
                gravity = DRAWBLE_GRAVITY_RIGHT;
            }
            if (bottom != null) {
                this.mDrawable = bottom;
                gravity = DRAWBLE_GRAVITY_BOTTOM;
            }
            // 读取图片的宽高
            mDrawableWidth = mDrawable.getIntrinsicWidth();
            mDrawableHeight = mDrawable.getIntrinsicHeight();
        } else {
            // 如果都没传进来且没有间距，则清除图片
            if (mDrawablePadding == 0) {
                // Reached only when all four arguments are null; with a non-zero padding the
                // previous icon, side and size stay as they were.
                mDrawable = null;
                gravity = 0;
                mDrawableWidth = 0;
                mDrawableHeight = 0;
            }
        }
        if (mDrawable != null) {
            // 设置图片Callback
            if (oldDrawable != null && oldDrawable != mDrawable) {
                oldDrawable.setCallback(null);
                unscheduleDrawable(oldDrawable);
            }
            // The callback, together with verifyDrawable, lets the drawable ask this view to
            // redraw.
            mDrawable.setCallback(this);
            mDrawable.setState(getDrawableState());
            mDrawable.setVisible(getVisibility() == VISIBLE, false);
            mDrawable.setState(null);
            // The minimum height is the intrinsic height, not a size from
            // setCompoundDrawablesSize.
            setMinHeight(mDrawable.getIntrinsicHeight());
        }
        refreshDrawableState();
    }

    /**
     * 设置图片大小，注意：当为0时，不会起作用
     */
    public void setCompoundDrawablesSize(int drawableWidth, int drawableHeight) {
        // Both values must be non-zero, so (24, 0) changes nothing. Nothing is invalidated, so the
        // size shows on the next draw.
        if (drawableWidth != 0 && drawableHeight != 0) {
            mDrawableWidth = drawableWidth;
            mDrawableHeight = drawableHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable != null) {
            // Measured with the current paint on every draw, for horizontal placement.
            float textLength = getPaint().measureText(getText().toString());
            float textHeight = getTextSize();
            if (gravity == DRAWBLE_GRAVITY_LEFT) {
                // 图标默认垂直居中
                rect.top = ((getMeasuredHeight() - mDrawableHeight) / 2) + 1;
                rect.bottom = rect.top + mDrawableHeight;
                if (mDrawableMode == DRAWABLE_MODE_CENTER) {
                    // Icon, padding and text are centered as one row. For example, width 200, icon
                    // 20, padding 10 and text 100 give left = (200-20-100-10)/2 = 35, so the icon
                    // spans 35..55.
                    rect.left = (int) (getMeasuredWidth() - mDrawableWidth - textLength - mDrawablePadding) / 2;
                } else if (mDrawableMode == DRAWABLE_MODE_TEXT_CENTER) {
                    // The text stays centered, and the icon ends one padding before it. With the
                    // same numbers the text starts at 50, so left = 50-20-10 = 20.
                    rect.left = (int) ((getMeasuredWidth() - textLength) / 2f - mDrawableWidth - mDrawablePadding);
                }
                rect.right = rect.left + mDrawableWidth;
                mDrawable.setBounds(rect);
                mDrawable.draw(canvas);
                if (mDrawableMode == DRAWABLE_MODE_CENTER) {
                    // This moves the text drawn by super.onDraw right by half of icon plus
                    // padding. Here that is 15, taking its start from 50 to 65, which is one
                    // padding past the icon's edge at 55.
                    canvas.translate((mDrawablePadding + mDrawableWidth) / 2, 0);
                }
            } else if (gravity == DRAWBLE_GRAVITY_RIGHT) {
                rect.top = ((getMeasuredHeight() - mDrawableHeight) / 2) + 1;
                rect.bottom = rect.top + mDrawableHeight;
                int width = (mDrawablePadding + mDrawableWidth) / 2;
                if (mDrawableMode == DRAWABLE_MODE_CENTER) {
                    // This mirrors the left case. With the same numbers, left = 35 + 100 + 10 =
                    // 145, and the shift of -15 below moves the text to 35..135.
                    rect.left = (int) ((getMeasuredWidth() - textLength - mDrawablePadding - mDrawableWidth) / 2f
                            + textLength + mDrawablePadding);
                } else if (mDrawableMode == DRAWABLE_MODE_TEXT_CENTER) {
                    rect.left = (int) ((getMeasuredWidth() - textLength) / 2f + textLength + mDrawablePadding);
                }
                rect.right = rect.left + mDrawableWidth;
                mDrawable.setBounds(rect);
                mDrawable.draw(canvas);
                if (mDrawableMode == DRAWABLE_MODE_CENTER) {
                    canvas.translate(-width, 0);
                }
            } else if (gravity == DRAWBLE_GRAVITY_TOP) {
                rect.left = (getMeasuredWidth() - mDrawableWidth) / 2;
                rect.right = rect.left + mDrawableWidth;
                if (mDrawableMode == DRAWABLE_MODE_CENTER) {
                    // Text size is used as the text block's height. With height 100, text size 20,
                    // icon 30 and padding 10, top = 20, so the icon spans 20..50, and the shift of
                    // 20 below moves the text from 40..60 to 60..80.
                    rect.top = (int) ((getMeasuredHeight() - textHeight - mDrawableHeight - mDrawablePadding) / 2f);
                } else if (mDrawableMode == DRAWABLE_MODE_TEXT_CENTER) {
                    // The text stays at 40..60, and the icon ends one padding above it: 40-30-10 =
                    // 0.
                    rect.top = (int) ((getMeasuredHeight() - textHeight) / 2f - mDrawableHeight - mDrawablePadding);
                }
                rect.bottom = rect.top + mDrawableHeight;
                mDrawable.setBounds(rect);
                mDrawable.draw(canvas);
                if (mDrawableMode == DRAWABLE_MODE_CENTER) {
                    canvas.translate(0, (mDrawableHeight + mDrawablePadding) / 2);
                }
            } else if (gravity == DRAWBLE_GRAVITY_BOTTOM) {
                int height = (mDrawablePadding + mDrawableHeight) / 2;
                rect.left = (getMeasuredWidth() - mDrawableWidth) / 2;
                rect.right = rect.left + mDrawableWidth;
                if (mDrawableMode == DRAWABLE_MODE_CENTER) {
                    // With the same numbers, top = 20 + 20 + 10 = 50, so the icon spans 50..80,
                    // and the shift of -20 below lifts the text to 20..40.
                    rect.top = (int) (textHeight
                            + (getMeasuredHeight() - textHeight - mDrawableHeight - mDrawablePadding) / 2f + mDrawablePadding);
                } else if (mDrawableMode == DRAWABLE_MODE_TEXT_CENTER) {
                    rect.top = (int) (textHeight + (getMeasuredHeight() - textHeight) / 2f + mDrawablePadding);
                }

                rect.bottom = rect.top + mDrawableHeight;
                mDrawable.setBounds(rect);
                mDrawable.draw(canvas);
                if (mDrawableMode == DRAWABLE_MODE_CENTER) {
                    canvas.translate(0, -height);
                }
            }
        }
        // This runs after the icon and any translation, so the text lands at its shifted position.
        super.onDraw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // TextView does not hold this drawable itself, so claiming it here lets its redraw
        // requests reach this view.
        return who == mDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mDrawable != null) {
            int[] myDrawableState = getDrawableState();
            // Keeps the icon's pressed, focused and similar states in step with the view's.
            mDrawable.setState(myDrawableState);
            invalidate();
        }
    }

}
