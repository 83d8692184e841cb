/*
 * Shared part of the item views: a title row with an optional left icon, a required-field asterisk
 * and a default checkbox, driven by values read from R.styleable.ItemView. Each setter stores its
 * value and calls initView, which reapplies every stored value to the child views, so subclasses
 * extend initView to push their own fields. Clicks on the root and changes of the default checkbox
 * go through inner listeners that read the listener fields at event time, so those fields can be
 * replaced at any point without registering again.
 */
package com.pelvara.app.oa.core.views.items;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.log.PelvaraLog;

/**
 * 定制的布局 - 基类
 */
public abstract class BaseItemView extends AbsItemView {

    protected int drawableLeft;
    protected String title;
    protected int titleColor;
    protected String hint;
    protected boolean requiredField;//是否显示必填 * 标记
    protected boolean defaultField;//是否显示默认标记

    protected TextView mTVTitle;
    protected TextView mTVAsterisk;
    protected CheckBox mCBDefault;
    protected CharSequence content;

    protected OnSingleClickListener mOnClickListener;
    protected CheckBox.OnCheckChangeListener mOnDefaultCheckChangeListener;

    public BaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean checkRequiredFiledValid() {
        return checkRequiredFiledValid(this);
    }

    public String getContent() {
        return content == null ? "" : content.toString();
    }

    public String getHint() {
        return hint == null ? "" : hint;
    }

    @Override
    int getLayoutId() {
        // Returns the field itself, which is 0 until onBindView assigns it, so a subclass that
        // does not override this makes onBindView throw.
        return mLayoutId;
    }

    @Override
    public void initListener() {
        mRootView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mOnClickListener != null) mOnClickListener.onClick(v);
            }
        });

        mCBDefault.setOnCheckedChangeListener(new CheckBox.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(CheckBox checkBox, boolean checked) {
                if (mOnDefaultCheckChangeListener != null) mOnDefaultCheckChangeListener.onCheckChanged(checkBox, checked);
            }
        });
    }

    @Override
    public void initView() {
        // If the layout lacks any of the three shared views, none of the base values are applied;
        // subclass initView code still runs after this returns.
        if (mTVTitle == null || mTVAsterisk == null || mCBDefault == null) return;
        mTVTitle.setText(title);
        // A resolved color of 0 counts as unset and leaves the layout's color in place.
        if (titleColor != 0) mTVTitle.setTextColor(titleColor);
        // Resource id 0 means no icon, and then the title's compound drawables are left as they
        // are.
        if (drawableLeft > 0) {
            Drawable drawable = getResources().getDrawable(drawableLeft);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first; with empty bounds nothing would show.
            if (drawable != null)
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mTVTitle.setCompoundDrawables(drawable, null, null, null);
        }

        if (requiredField) {
            mTVAsterisk.setVisibility(VISIBLE);
        } else {
            mTVAsterisk.setVisibility(GONE);
        }

        if (defaultField) {
            mCBDefault.setVisibility(VISIBLE);
        } else {
            mCBDefault.setVisibility(GONE);
        }
    }

    @Override
    public void obtainValue(TypedArray typedArray) {

        // Indexes are positions in R.styleable.ItemView; each read falls back to 0, null or false
        // when the attribute is absent.
        drawableLeft = typedArray.getResourceId(2, 0);
        title = typedArray.getString(6);
        content = typedArray.getString(0);
        hint = typedArray.getString(4);
        requiredField = typedArray.getBoolean(5, false);
        defaultField = typedArray.getBoolean(1, false);
    }

    @Override
    public void onBindView(ViewGroup view) {
        mLayoutId = getLayoutId();
        if (mLayoutId <= 0) {
            throw new IllegalStateException("have you override setLayoutIf(int layoutId) ?");
        }

        // With attachToRoot true, inflate returns the root passed in, so mRootView is this view
        // itself rather than the layout's top element.
        mRootView = LayoutInflater.from(getContext()).inflate(mLayoutId, view, true);
        // A missing id leaves the field null, which initView checks for; anything thrown here is
        // only logged.
        try {
            mTVTitle = mRootView.findViewById(R.id.tv_title);
            mTVAsterisk = mRootView.findViewById(R.id.tv_asterisk);
            mCBDefault = mRootView.findViewById(R.id.cb_default);
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    public void setContent(CharSequence content) {
        this.content = content;
        initView();
    }

    /**
     * A SpannableStringBuilder argument selects this overload over setContent(CharSequence) at
     * compile time; implementations write to their widget directly.
     */
    public abstract void setContent(SpannableStringBuilder content);

    public void setDefaultField(boolean defaultField) {
        this.defaultField = defaultField;
        initView();
    }

    public void setDrawableLeft(int drawableLeft) {
        this.drawableLeft = drawableLeft;
        initView();
    }

    public void setHint(String hint) {
        this.hint = hint;
        initView();
    }

    /**
     * Only this overload, taking an OnSingleClickListener, feeds the root listener installed in
     * initListener.
     */
    public void setOnClickListener(OnSingleClickListener listener) {
        this.mOnClickListener = listener;
        initView();
    }

    public void setOnDefaultCheckChangeListener(CheckBox.OnCheckChangeListener listener) {
        this.mOnDefaultCheckChangeListener = listener;
        initView();
    }

    public void setRequiredField(boolean requiredField) {
        this.requiredField = requiredField;
        initView();
    }

    public void setTitle(String title) {
        this.title = title;
        initView();
    }

    /**
     * The color is resolved now but applied only on the next initView, which any of the other
     * setters triggers.
     */
    public void setTitleColor(@ColorRes int colorRes) {
        titleColor = getResources().getColor(colorRes);
    }

    public BaseItemView(Context context) {
        super(context);
    }

    /**
     * Returns true only when the field is not required; for a required field it flashes the given
     * view's background and returns false.
     */
    protected boolean checkRequiredFiledValid(View view) {
        if (view == null) return false;

        if (!requiredField) {
            return true;
        } else {
            // Animates setBackgroundColor from white to the parsed ARGB color; ArgbEvaluator
            // blends each channel separately, whereas the default int evaluator would interpolate
            // the packed value as one number.
            ObjectAnimator color = ObjectAnimator.ofInt(view, "backgroundColor", Color.rgb(0xff, 0xff, 0xff), Color.parseColor("#64FE9A8D"));
            color.setInterpolator(new LinearInterpolator());
            color.setDuration(200);
            // Three repeats in REVERSE give four 200 ms passes (to the color, back, to the color,
            // back), so the flash lasts 800 ms and ends on white.
            color.setRepeatCount(3);//重复3次
            color.setRepeatMode(ObjectAnimator.REVERSE);
            color.setEvaluator(new ArgbEvaluator());

            color.start();
            return false;
        }
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
