/*
 * Draws a centred horizontal row of filled squares whose alpha values shift by one position on
 * each repaint call, giving a moving-highlight loading effect. The constructor reads the count,
 * size, colour and gap from styled attributes, builds an evenly stepped alpha table, and creates a
 * ProgressAnimator tied to this view. Visibility changes start or stop that animator, and
 * detaching stops it. onMeasure fixes the height to one square and computes the left offset that
 * onDraw uses to lay out the squares.
 */
package com.pelvara.uicomp.widget.progressbar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvara.uicomp.R;

/**
 * 类说明：自定义进度条效果的控件
 */
public class CustomProgressBar extends View {

    private static final int DEFAULT_NUMBER = 4;
    private static final int START_ALPHA = 0x19;
    private static final int END_ALPHA = 0x7f;
    private static final long DEFAULT_DELAY = 250;

    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ProgressAnimator animation;

    /**
     * 间距
     */
    private float mSpan;
    /**
     * 方块大小
     */
    private float mSize;
    /**
     * 方块个数
     */
    private int mNum;
    /**
     * 方块颜色
     *
     * 0xFFRRGGBB
     */
    private int mColor;
    /**
     * 起始位置
     */
    private int mStartX;
    /**
     * 当前位置
     */
    private int mCurPos;
    /**
     * 渐变透明度
     */
    private int[] mAlpha;

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar,
                defStyleAttr, 0);

        Resources res = getResources();
        float defaultSize = res.getDimension(R.dimen.customprogressbar_widget_default_size);
        int defaultColor = res.getColor(R.color.customprogressbar_color);

        mNum = a.getInteger(R.styleable.CustomProgressBar_number, DEFAULT_NUMBER);
        mSize = a.getDimension(R.styleable.CustomProgressBar_size, defaultSize);
        mColor = a.getColor(R.styleable.CustomProgressBar_color, defaultColor);
        // When no gap is given, it defaults to the square size, so the gaps are as wide as the
        // squares.
        mSpan = a.getDimension(R.styleable.CustomProgressBar_span, mSize);
        a.recycle();

        mAlpha = alphas(mNum);

        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(mColor);

        animation = new ProgressAnimator(this);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change; super.setVisibility below still dispatches
        // onVisibilityChanged, which repeats the start or stop.
        if (getVisibility() != visibility) {
            if (visibility == GONE || visibility == INVISIBLE) {
                animation.stop();
            }else{
                animation.start();
            }
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == GONE || visibility == INVISIBLE) {
            animation.stop();
        }else{
            animation.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, (int) mSize);
        // Casts apply before multiplying, and the shift halves the leftover width. Example: width
        // 200, size 20, count 4, gap 20 gives (200 - 80 - 60) >> 1 = 30.
        mStartX = (getMeasuredWidth() - (int) mSize * mNum - (int) mSpan * (mNum - 1)) >> 1;
    }

    /**
     * 重绘进度条
     */
    public void repaint() {
        // Each call moves the alpha pattern one square along; onDraw reduces this counter modulo
        // the count.
        mCurPos++;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < mNum; ++i) {
            int l = mStartX + (int) (mSize + mSpan) * i;
            int t = 0;

            // Example with count 4 and mCurPos 1: squares 0 to 3 get table indices 3, 0, 1, 2, so
            // the brightest entry moves one square right per step and wraps around. Math.abs keeps
            // the index non-negative.
            int initialAlpha = (mNum - mCurPos % mNum + i) % mNum;
            int alpha = mAlpha[Math.abs(initialAlpha)];
            mPaintFill.setAlpha(alpha);

            // The paint colour stays fixed, and only the alpha set just above differs per square.
            canvas.drawRect(l, t, l + mSize, t + mSize, mPaintFill);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animation.stop();
    }

    public float getSpan() {
        return mSpan;
    }

    public void setSpan(float span) {
        this.mSpan = span;
    }

    public float getSize() {
        return mSize;
    }

    public void setSize(float size) {
        this.mSize = size;
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        this.mNum = num;
        // The table is rebuilt only when the count grows. A smaller count reuses the longer
        // table's first entries, so its squares never reach the top alpha.
        if (num > mAlpha.length) {
            mAlpha = alphas(num);
        }
    }

    private static int[] alphas(int num) {
        // Integer step. Count 4 gives (127 - 25) / 3 = 34, so the alphas are 25, 59, 93, 127.
        int alphaStep = (END_ALPHA - START_ALPHA) / (num - 1);
        int[] alpha = new int[num];
        for (int i = 0; i < num; i++) alpha[i] = START_ALPHA + alphaStep * i;
        return alpha;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
        // The paint must be updated here as well, because onDraw changes only its alpha.
        mPaintFill.setColor(color);
    }
}
