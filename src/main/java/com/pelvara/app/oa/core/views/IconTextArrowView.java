/*
 * Row layout that inflates item_image_text_arrow into itself and exposes its icon, text, divider
 * and arrow. XML attributes from the ImageTextArrow styleable set the initial text, icon and
 * divider visibility. Setters change these later, and disabling the view hides the arrow.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class IconTextArrowView extends RelativeLayout {

    private ImageView mImageView;
    private TextView mTextView;
    private View mDivider;
    private View mArrow;

    public IconTextArrowView(Context context) {
        super(context);
        init(null);
    }

    public IconTextArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IconTextArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Every constructor calls this. The code-only constructor passes null, which skips the styled
     * attributes.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.item_image_text_arrow, this);
        mImageView = findViewById(R.id.icon);
        mTextView = findViewById(R.id.text);
        mDivider = findViewById(R.id.divider);
        mArrow = findViewById(R.id.arrow);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageTextArrow);
            // Attributes are read by raw index into the ImageTextArrow array, so 2, 1 and 0 must
            // follow the order of that styleable's attributes.
            String text = a.getString(2);
            mTextView.setText(text);

            // A missing icon attribute gives 0, which leaves the icon without a background.
            int imgResId = a.getResourceId(1, 0);
            mImageView.setBackgroundResource(imgResId);

            // The divider shows by default. Hiding uses INVISIBLE, so the divider keeps its space
            // in the layout.
            boolean showDivider = a.getBoolean(0, true);
            mDivider.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);

            a.recycle();
        }
    }

    public void showDivider() {
        mDivider.setVisibility(VISIBLE);
    }

    public void hideDivider() {
        mDivider.setVisibility(INVISIBLE);
    }

    public void setImage(int resourceId) {
        mImageView.setBackgroundResource(resourceId);
    }

    /**
     * Both setText and setHint set the color on every call, so switching between normal (666666)
     * and hint (999999) text always shows the right shade.
     */
    public void setText(String text) {
        mTextView.setText(text);
        mTextView.setTextColor(getResources().getColor(R.color.color_666666));
    }

    /**
     * 灰色提示文字
     */
    public void setHint(String text) {
        mTextView.setText(text);
        mTextView.setTextColor(getResources().getColor(R.color.color_999999));
    }

    /**
     * disable的时候隐藏箭头
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Enabling again brings the arrow back.
        super.setEnabled(enabled);
        if (!enabled) {
            mArrow.setVisibility(View.INVISIBLE);
        } else {
            mArrow.setVisibility(View.VISIBLE);
        }
    }

}
