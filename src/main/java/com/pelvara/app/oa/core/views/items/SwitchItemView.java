/*
 * Item view with a content TextView and a switch, where mChecked mirrors the switch state. During
 * construction obtainValue reads the initial state and initView pushes it into the switch before
 * initListener attaches the switch listener, so that first setChecked raises no callback.
 * Afterwards the switch listener updates the mirror and then forwards to the optional external
 * listener.
 */
package com.pelvara.app.oa.core.views.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class SwitchItemView extends BaseItemView {

    private TextView mTVContent;
    private SwitchCompat mSCDate;

    private CompoundButton.OnCheckedChangeListener mOnSwitchCheckedChangedListener;

    /**
     * Mirror of the switch. The switch listener keeps it in step when the switch itself is
     * toggled.
     */
    private boolean mChecked;

    public SwitchItemView(Context context) {
        super(context);
    }

    public boolean getChecked() {
        // Reads the switch directly, while isChecked returns the mirror; the switch listener keeps
        // both equal.
        return mSCDate.isChecked();
    }

    public void hideContent() {
        // INVISIBLE keeps the space the text occupies; showContent or setContent(CharSequence)
        // makes it visible again.
        mTVContent.setVisibility(INVISIBLE);
    }

    @Override
    public void initListener() {
        super.initListener();

        mSCDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mChecked = isChecked;
                if (mOnSwitchCheckedChangedListener != null)
                    mOnSwitchCheckedChangedListener.onCheckedChanged(buttonView, isChecked);
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        mTVContent.setText(content);
        // Fires the switch listener only when this differs from the switch's current state.
        mSCDate.setChecked(mChecked);

        // This is the same view that BaseItemView.initListener gives its single-click listener,
        // since mRootView is this view, so whichever listener was set last handles taps; initView
        // runs again on every base setter call.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!mChecked);
            }
        });
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void obtainValue(TypedArray typedArray) {
        super.obtainValue(typedArray);
        // Starts false; views built without attributes keep false because obtainValue is skipped
        // for them.
        mChecked = false;

        TypedArray extraArray = obtainStyledAttributes(R.styleable.SwitchItemView);
        if (extraArray != null) {
            // Stored here; the switch is set from it in initView.
            mChecked = extraArray.getBoolean(0, mChecked);

            extraArray.recycle();
        }
    }

    @Override
    public void onBindView(ViewGroup view) {
        super.onBindView(view);

        mTVContent = mRootView.findViewById(R.id.tv_content);

        mSCDate = mRootView.findViewById(R.id.sc_date);
    }

    public void setChecked(boolean checked) {
        // The switch listener updates mChecked before the callback, so isChecked() inside that
        // callback returns the new value.
        this.mSCDate.setChecked(checked);
        this.mChecked = checked;
    }

    @Override
    public void setContent(CharSequence content) {
        // Stores the text, reapplies all values through initView, then makes content visible even
        // if hideContent was called.
        super.setContent(content);
        showContent();
    }

    public void setOnSwitchCheckedChangedListener(CompoundButton.OnCheckedChangeListener onSwitchCheckedChangedListener) {
        // Called after mChecked has been updated; it is separate from the default-checkbox
        // listener in BaseItemView.
        this.mOnSwitchCheckedChangedListener = onSwitchCheckedChangedListener;
    }

    public void showContent() {
        mTVContent.setVisibility(VISIBLE);
    }

    @Override
    int getLayoutId() {
        return R.layout.switch_item_view_layout;
    }

    public SwitchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContent(SpannableStringBuilder content) {
        // Unlike setContent(CharSequence), this neither stores the text in content nor makes
        // hidden content visible.
        mTVContent.setText(content);
    }

    public SwitchItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
