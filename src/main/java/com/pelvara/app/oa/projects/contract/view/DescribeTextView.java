/*
 * A two-label row: a left TextView and a right DrawableTextView inflated into a RelativeLayout,
 * configured from XML attributes and then through public setters. Constructors that receive an
 * AttributeSet inflate first, then read the styleable values into fields, which setAttribute
 * pushes onto the two labels. The context-only constructor inflates but applies no attributes and
 * sets no gravity. Each left setter has a right counterpart that acts on tvRight the same way.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.utils.FontUtil;
import com.lanritor.libzxing.Utils;

public class DescribeTextView extends RelativeLayout {

    private static final int DEFAULT = -1;

    private Context mContext;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RelativeLayout rlRoot;
    private TextView tvLeft;
    private DrawableTextView tvRight;

    private String leftText;
    private String rightText;
    private Drawable leftTextIcon;
    private Drawable rightTextIcon;
    private ColorStateList leftTextColor;
    private ColorStateList rightTextColor;
    /**
     * 字体大小
     */
    private float leftTextSize;
    /**
     * Sizes are read as pixel dimensions, with -1 meaning the attribute is absent.
     */
    private float rightTextSize;
    /**
     * 小字体的开始位置
     */
    private int leftStart;
    /**
     * 小字体的开始位置
     */
    private int rightStart;
    /**
     * 小字体的结束位置
     */
    private int leftEnd;
    /**
     * 小字体的结束位置
     */
    private int rightEnd;
    /**
     * Pixel sizes passed to FontUtil.setPartTextSize together with the start and end positions, or
     * -1 when unset.
     */
    private float leftSmallSize;
    private float rightSmallSize;
    /**
     * Style values for Typeface.defaultFromStyle, where -1 means the label keeps its current
     * typeface.
     */
    private int leftStyle;
    private int rightStyle;

    public DescribeTextView(Context context) {
        super(context);
        init(context);
    }

    public DescribeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAttribute(attrs);
    }

    public DescribeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initAttribute(attrs);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with this as the root attaches the layout's views as children, so findViewById
        // can locate the labels immediately afterwards.
        inflate(context, R.layout.item_describe_text_view, this);
        tvLeft = findViewById(R.id.tvLeft);
        tvRight = findViewById(R.id.tvRight);
        rlRoot = findViewById(R.id.rlRoot);
    }

    private void initAttribute(AttributeSet attrs) {
        // Each number is a position in R.styleable.DescribeTextView, so these must match the
        // positions generated for those attributes. recycle releases the array once every value
        // has been copied into fields.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.DescribeTextView);
        leftText = typedArray.getString(3);
        rightText = typedArray.getString(11);
        leftTextSize = typedArray.getDimensionPixelSize(7, -1);
        leftStart = typedArray.getInt(2, -1);
        rightStart = typedArray.getInt(10, -1);
        leftEnd = typedArray.getInt(0, -1);
        rightEnd = typedArray.getInt(8, -1);
        leftStyle = typedArray.getInt(4, -1);
        rightStyle = typedArray.getInt(12, -1);
        rightSmallSize = typedArray.getDimensionPixelSize(9, -1);
        leftSmallSize = typedArray.getDimensionPixelSize(1, -1);
        rightTextSize = typedArray.getDimensionPixelSize(15, -1);
        leftTextColor = typedArray.getColorStateList(5);
        rightTextColor = typedArray.getColorStateList(13);
        leftTextIcon = typedArray.getDrawable(6);
        rightTextIcon = typedArray.getDrawable(14);
        typedArray.recycle();

        setAttribute();
    }

    private void setAttribute() {
        setLeftText(leftText);
        // Partial sizing runs right after the text is set, using the range and small size from the
        // attributes (-1 when absent).
        FontUtil.setPartTextSize(tvLeft, leftStart, leftEnd, leftSmallSize);
        if (leftTextColor != null)
            setLeftTextColor(leftTextColor);
        // TextView.setTextSize(float) interprets its argument as sp, so the pixel dimension is
        // passed through Utils.px2sp first.
        if (leftTextSize != -1)
            setLeftTextSize(Utils.px2sp(mContext, leftTextSize));

        setRightText(rightText);
        FontUtil.setPartTextSize(tvRight, rightStart, rightEnd, rightSmallSize);
        if (rightTextColor != null)
            setRightTextColor(rightTextColor);
        if (rightTextSize != -1)
            setRightTextSize(Utils.px2sp(mContext, rightTextSize));

        // Icons are always applied, so a missing attribute passes null and the label shows no end
        // drawable.
        setLeftTextIcon(leftTextIcon);
        setRightTextIcon(rightTextIcon);

        setLeftTextStyle(leftStyle);
        setRightTextStyle(rightStyle);

        // Sets horizontal gravity only. formatTextStyle later replaces the right label's gravity
        // so it is also centered vertically.
        tvLeft.setGravity(Gravity.LEFT);
        tvRight.setGravity(Gravity.RIGHT);
    }

    /**
     * 将右边textView的宽度设为屏幕宽度的一半
     */
    public void formatTextStyle(Activity activity) {
        WindowManager manager = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        // Sets the right label's width to half the current display width, e.g. a 1080px display
        // gives 540px. The label is pinned to the parent's right edge with a 15dp right margin,
        // and these new LayoutParams replace whatever params the inflated layout gave it.
        LayoutParams lp = new LayoutParams(outMetrics.widthPixels / 2, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, Utils.dp2px(15), 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvRight.setLayoutParams(lp);
        tvRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    public String getLeftText() {
        return tvLeft.getText().toString();
    }

    public String getRightTextText() {
        return tvRight.getText().toString();
    }

    public DrawableTextView getRightView() {
        return tvRight;
    }

    /**
     * 设置整个DescribeTextView的背景色
     */
    public void setDescribeTextViewBackground(@ColorInt int color) {
        rlRoot.setBackgroundColor(color);
    }

    public void setLeftOnClickListener(@Nullable OnClickListener listener) {
        tvLeft.setOnClickListener(listener);
    }

    /**
     * 设置左边的文字
     */
    public void setLeftText(CharSequence leftText) {
        // Null or empty text is ignored, so this cannot clear the label and the previous text
        // stays.
        if (!TextUtils.isEmpty(leftText)) {
            tvLeft.setText(leftText);
        }
    }

    /**
     * 设置左边的字体颜色
     */
    public void setLeftTextColor(@ColorInt int leftTextColor) {
        tvLeft.setTextColor(leftTextColor);
    }

    /**
     * 设置左边的图标
     */
    public void setLeftTextIcon(Drawable textIcon) {
        if (textIcon != null)
            textIcon.setBounds(0, 0, textIcon.getMinimumWidth(), textIcon.getMinimumHeight());
        tvLeft.setCompoundDrawables(null, null, textIcon, null);
        tvLeft.setCompoundDrawablePadding(Utils.dp2px(5));
    }

    /**
     * 设置左边的字体大小
     */
    public void setLeftTextSize(float leftTextSize) {
        tvLeft.setTextSize(leftTextSize);
    }

    /**
     * 设置左边字体的style
     */
    public void setLeftTextStyle(final int style) {
        // A value of -1 is the unset attribute value and leaves the typeface as is.
        if (style == -1) {
            return;
        }
        tvLeft.setTypeface(Typeface.defaultFromStyle(style));
    }

    /**
     * 设置左边textView的show or hide
     */
    public void setLeftVisibility(int visibility) {
        tvLeft.setVisibility(visibility);
    }


    public void setRightOnClickListener(@Nullable OnClickListener listener) {
        tvRight.setOnClickListener(listener);
    }

    /**
     * 设置右边的文字
     */
    public void setRightText(CharSequence rightText) {
        // Same rule as setLeftText: empty input keeps the current text.
        if (!TextUtils.isEmpty(rightText)) {
            tvRight.setText(rightText);
        }
    }

    /**
     * 设置右边的字体颜色
     */
    public void setRightTextColor(@ColorInt int rightTextColor) {
        tvRight.setTextColor(rightTextColor);
    }

    /**
     * 设置右边的图标
     */
    public void setRightTextIcon(Drawable textIcon) {
        if (textIcon != null)
            textIcon.setBounds(0, 0, textIcon.getMinimumWidth(), textIcon.getMinimumHeight());
        tvRight.setCompoundDrawables(null, null, textIcon, null);
        tvRight.setCompoundDrawablePadding(Utils.dp2px(5));
    }

    /**
     * 设置右边的字体大小
     */
    public void setRightTextSize(float rightTextSize) {
        tvRight.setTextSize(rightTextSize);
    }

    /**
     * 设置右边字体的style
     */
    public void setRightTextStyle(final int style) {
        // Same -1 rule as the left style.
        if (style == -1) {
            return;
        }
        tvRight.setTypeface(Typeface.defaultFromStyle(style));
    }

    /**
     * 设置右边textView的show or hide
     */
    public void setRightVisibility(int visibility) {
        tvRight.setVisibility(visibility);
    }

    public void setLeftTextColor(ColorStateList color) {
        // Null is ignored here, while the int overload always applies its color. setAttribute
        // calls this overload with the color lists read from XML.
        if (color != null) {
            tvLeft.setTextColor(color);
        }
    }

    public void setRightTextColor(ColorStateList color) {
        if (color != null) {
            tvRight.setTextColor(color);
        }
    }

}
