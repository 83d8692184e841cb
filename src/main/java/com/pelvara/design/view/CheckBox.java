package com.pelvara.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * Image check box: a tap toggles it, and its image follows the checked state (a state list with
 * state_checked set as its source).
 */
public class CheckBox extends ImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public interface OnCheckChangeListener {
        void onCheckChanged(CheckBox checkBox, boolean isChecked);
    }

    private boolean checked;
    private OnCheckChangeListener listener;

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the state and tells the listener when it differs from the current one.
     */
    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        if (listener != null) {
            listener.onCheckChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
