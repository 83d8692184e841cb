/*
 * Item view that adds a content TextView beside the shared title row, with an optional right-hand
 * icon chosen by a small style code. initView first applies the base values, then copies content
 * and hint into the content view and reapplies the icon style, so every BaseItemView setter
 * refreshes these too. The style code is read from R.styleable.CommonItemView during construction
 * and can later be changed through setDrawableRightStyle.
 */
package com.pelvara.app.oa.core.views.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 定制的布局 - 普通项目
 */
public class CommonItemView extends BaseItemView {

    /**
     * Style code 0, 1 or 2 as listed on setDrawableRightStyle; kept so that each initView call can
     * reapply it.
     */
    private int drawableRightStyle;

    private TextView mTVContent;

    public CommonItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        super.initView();
        mTVContent.setText(content);
        mTVContent.setHint(hint);

        setDrawableRightStyle(drawableRightStyle);
    }

    @Override
    public void obtainValue(TypedArray typedArray) {
        super.obtainValue(typedArray);
        drawableRightStyle = 0;

        TypedArray extraArray = obtainStyledAttributes(R.styleable.CommonItemView);
        if (extraArray != null) {
            // Index 3 of R.styleable.CommonItemView; stays 0, meaning no icon, when the attribute
            // is absent or the view was built without attributes.
            drawableRightStyle = extraArray.getInt(3, drawableRightStyle);

            extraArray.recycle();
        }
    }

    @Override
    public void onBindView(ViewGroup view) {
        super.onBindView(view);
        // Looked up after super.onBindView has inflated the layout; findViewById searches this
        // view, which is also mRootView.
        mTVContent = findViewById(R.id.tv_content);
    }

    public void setContent(SpannableStringBuilder content) {
        // Writes straight to the view without updating content, so getContent and the next
        // initView still use the stored value.
        mTVContent.setText(content);
    }

    public CommonItemView(Context context) {
        super(context);
    }

    /**
     * 设置右边图片的样式
     * 0.无
     * 1.箭头
     * 2.添加
     */
    public void setDrawableRightStyle(@DrawableRightStyle int drawableRightStyle) {
        this.drawableRightStyle = drawableRightStyle;
        Drawable drawable = null;
        // Codes other than 1 and 2 fall through with drawable null and get the same result as 0;
        // for example 1 loads the arrow icon, sizes it and narrows the right margin.
        switch (drawableRightStyle) {
            case 0:
                drawable = null;
                break;
            case 1:
                drawable = getResources().getDrawable(R.mipmap.icon_item_view_arrow);
                break;
            case 2:
                drawable = getResources().getDrawable(R.mipmap.icon_item_view_plus);
                break;
        }

        if (drawable != null) {
            // Bounds are needed because setCompoundDrawables does not size the drawable itself.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mTVContent.setCompoundDrawables(null, null, drawable, null);
            // The cast requires the content view's parent to be a LinearLayout; the left, top and
            // bottom margins from the layout are kept unchanged.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTVContent.getLayoutParams();
            // Right margin Utils.dp2px(12f) with an icon, Utils.dp2px(16f) without.
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, Utils.dp2px(12f), layoutParams.bottomMargin);
            mTVContent.setLayoutParams(layoutParams);
        } else {
            mTVContent.setCompoundDrawables(null, null, null, null);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTVContent.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, Utils.dp2px(16f), layoutParams.bottomMargin);
            mTVContent.setLayoutParams(layoutParams);
        }
    }

    /**
     * Source-only annotation so that lint flags values other than 0, 1 and 2 passed to
     * setDrawableRightStyle.
     */
    @IntDef(value = {0, 1, 2})
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface DrawableRightStyle {
    }

    @Override
    int getLayoutId() {
        return R.layout.common_item_view_layout;
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
