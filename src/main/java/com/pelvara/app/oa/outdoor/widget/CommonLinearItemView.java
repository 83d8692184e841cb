/*
 * Provides one configurable row: a left icon and title, secondary text, right text or edit field,
 * a right image and a red tip. The constructor reads the XML attributes into fields before
 * inflating, and then initView applies them once. After that, the public setters change the views
 * directly and never touch those fields, so the fields only ever hold the initial configuration.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

public class CommonLinearItemView extends FrameLayout {

    @BindView(R.id.title)
    TextView mLeftTV;
    @BindView(R.id.icon)
    ImageView mLeftIV;

    @BindView(R.id.title_right)
    TextView mLeftRightTV;
    @BindView(R.id.right_linear)
    View mRightView;
    @BindView(R.id.red_tip)
    TextView mRedTipTV;
    @BindView(R.id.right_text)
    TextView mRightTV;
    @BindView(R.id.right_image)
    ImageView mRightIV;
    @BindView(R.id.right_edit)
    EditText mRightET;

    private int mLeftImageRes = 0;
    private int mRightImageRes = 0;
    private String mLeftText = "";
    private String mLeftRightText = "";
    private String mRightText = "";
    private String mRightHintText = "";
    private boolean mRedTipIsShow = false;
    private int mLeftTextColor;
    private int mLeftRightTextColor;

    private Context mContext;

    public CommonLinearItemView(Context context) {
        this(context, null);
    }

    public CommonLinearItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonLinearItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Attributes are read by index within the CommonLinearItemView styleable. Missing text
        // attributes come back null, missing images stay 0, and both colors fall back to
        // color_666666. The TypedArray is recycled once reading is done.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonLinearItemView);
        mLeftImageRes = a.getResourceId(0, mLeftImageRes);
        mRightImageRes = a.getResourceId(9, mRightImageRes);
        mLeftText = a.getString(3);
        mLeftRightText = a.getString(1);
        mRightText = a.getString(10);
        mRightHintText = a.getString(8);
        mRedTipIsShow = a.getBoolean(5, mRedTipIsShow);
        mLeftTextColor = a.getColor(4, context.getResources().getColor(R.color.color_666666));
        mLeftRightTextColor = a.getColor(2,context.getResources().getColor(R.color.color_666666));
        a.recycle();
        View view = LayoutInflater.from(context).inflate(R.layout.common_linear_item, this, true);
        ButterKnife.bind(this, view);
        initView();
    }

    /**
     * The left-right color also colors the right text and the edit field. When a hint is present,
     * it is recolored to color_cccccc further down.
     */
    private void initView() {
        mLeftTV.setTextColor(mLeftTextColor);
        mLeftRightTV.setTextColor(mLeftRightTextColor);
        mRightTV.setTextColor(mLeftRightTextColor);
        mRightET.setHintTextColor(mLeftRightTextColor);
        mRightET.setTextColor(mLeftRightTextColor);

        // Each piece is made visible only when it has a resource or text. Anything without one
        // keeps the layout's default visibility.
        if (mLeftImageRes != 0) {
            mLeftIV.setVisibility(VISIBLE);
            mLeftIV.setImageResource(mLeftImageRes);
        }
        if (mRightImageRes != 0) {
            mRightIV.setVisibility(VISIBLE);
            mRightIV.setImageResource(mRightImageRes);

        }
        if (!TextUtils.isEmpty(mLeftText)) {
            mLeftTV.setVisibility(VISIBLE);
            mLeftTV.setText(mLeftText);
        }
        if (!TextUtils.isEmpty(mLeftRightText)) {
            mLeftRightTV.setVisibility(VISIBLE);
            mLeftRightTV.setText(mLeftRightText);
        }
        // Both right text and a right hint reveal the shared right container. A hint also turns on
        // the edit field.
        if (!TextUtils.isEmpty(mRightText)) {
            mRightView.setVisibility(VISIBLE);
            mRightTV.setVisibility(VISIBLE);
            mRightTV.setText(mRightText);
        }
        if (!TextUtils.isEmpty(mRightHintText)) {
            mRightView.setVisibility(VISIBLE);
            mRightET.setVisibility(VISIBLE);
            mRightET.setHint(mRightHintText);
            // This runs after the earlier setHintTextColor, so it overrides the left-right color
            // for the hint.
            mRightET.setHintTextColor(mContext.getResources().getColor(R.color.color_cccccc));
        }
        // The red tip is set explicitly both ways, so the attribute alone decides its visibility.
        if (mRedTipIsShow) {
            mRedTipTV.setVisibility(VISIBLE);
        } else {
            mRedTipTV.setVisibility(GONE);
        }
    }

    public String getRightEditText() {
        return mRightET.getText().toString();
    }

    public String getRightText(){
        return mRightTV.getText().toString();
    }

    /**
     * A null or empty value clears the text instead of leaving the old one.
     */
    public void setLeftRightText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mLeftRightTV.setText(text);
        } else {
            mLeftRightTV.setText("");
        }
    }

    /**
     * These color setters take a color resource id, which is resolved through getColor, not a
     * packed color int.
     */
    public void setLeftRightTextColor(int color) {
        mLeftRightTV.setTextColor(mContext.getResources().getColor(color));
    }

    public void setLeftRightTextVisibility(int visibility) {
        mLeftRightTV.setVisibility(visibility);
    }

    /**
     * The title is made visible even when the text is empty.
     */
    public void setLeftText(String text) {
        mLeftTV.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            mLeftTV.setText(text);
        } else {
            mLeftTV.setText("");
        }
    }

    /**
     * Replaces all existing input filters with a single length limit.
     */
    public void setRightEditLength(int length) {
        mRightET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * The field is always shown, but empty text leaves its current content. Non-empty text places
     * the cursor at the end.
     */
    public void setRightEditText(String text) {
        mRightET.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            mRightET.setText(text);
            mRightET.setSelection(mRightET.getText().length());
        }
    }

    /**
     * Always shows the right text view. A null or empty value clears it.
     */
    public void setRightText(String text) {
        mRightTV.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            mRightTV.setText(text);
        } else {
            mRightTV.setText("");
        }
    }

    public void setRightTextColor(int color) {
        mRightTV.setTextColor(mContext.getResources().getColor(color));
    }

    public interface RightViewClickListener {

    }


}
