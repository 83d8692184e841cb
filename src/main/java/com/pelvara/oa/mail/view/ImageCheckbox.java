/*
 * An image button that works as a two-state toggle: each click flips the state, swaps the image
 * and tells an optional listener. Both images and the starting state come from layout attributes,
 * with theme drawables as defaults. setChecked changes the state through the same path as a click,
 * so the listener fires, while setParamChecked changes it without notifying.
 */
package com.pelvara.oa.mail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.global.GlobalField;

public class ImageCheckbox extends ImageButton implements View.OnClickListener {
    private boolean mChecked;
    private int mCheckedSrc;
    private OnCheckedChangeListener mOnCheckchange;
    private int mUnCheckedSrc;

    public ImageCheckbox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ImageCheckbox);
        // Attribute index 0 is the checked image and index 1 the unchecked image, each falling
        // back to a theme drawable.
        setCheckedSource(obtainStyledAttributes.getResourceId(0, GlobalField.themeMode.getId(R.drawable.triangle_white_pre)));
        setUnCheckedSource(obtainStyledAttributes.getResourceId(1, GlobalField.themeMode.getId(R.drawable.triangle_white)));
        // Index 2 gives the starting state, false when absent.
        mChecked = obtainStyledAttributes.getBoolean(2, false);
        obtainStyledAttributes.recycle();
        checkSource();
        // The view listens to its own clicks; another setOnClickListener call would replace this
        // and stop clicks from toggling.
        setOnClickListener(this);
    }

    /**
     * Only stores the resource; the image changes on the next checkSource call.
     */
    public void setCheckedSource(int checkedSrc) {
        mCheckedSrc = checkedSrc;
    }

    public void setUnCheckedSource(int unCheckedSrc) {
        mUnCheckedSrc = unCheckedSrc;
    }

    public void checkSource() {
        if (mChecked) {
            setImageResource(mCheckedSrc);
        } else {
            setImageResource(mUnCheckedSrc);
        }
        invalidate();
    }

    public void checkedChange() {
        mChecked = !mChecked;
        checkSource();
        if (mOnCheckchange != null) {
            mOnCheckchange.onCheckedChanged(this, mChecked);
        }
    }

    public void onClick(View view) {
        checkedChange();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckchange = onCheckedChangeListener;
    }

    /**
     * Does nothing when the state already matches, so the listener fires only on a real change.
     */
    public void setChecked(boolean checked) {
        if (checked != mChecked) {
            checkedChange();
        }
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setParamChecked(boolean checked) {
        mChecked = checked;
        checkSource();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ImageCheckbox imageCheckbox, boolean isChecked);
    }
}
