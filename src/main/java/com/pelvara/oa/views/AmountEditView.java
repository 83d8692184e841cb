/*
 * A frame that inflates an amount layout holding an edit field and a text label. An
 * AmountTextWatcher built with this view is attached to the edit field. setTextWatcher only stores
 * the AmountChangeListener, which that watcher can reach through this view.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * 金额筛选框
 */
public class AmountEditView extends FrameLayout {
    Context mContext;
    private LayoutInflater mInflater;
    private View mRootView;
    EditText mEditView;
    TextView mTextView;
    private String mTextValue;
    /**
     * Field initializers run before the constructor body, so the watcher already exists when
     * initView checks it.
     */
    private TextWatcher mTextWatcher = new AmountTextWatcher(this);
    AmountChangeListener mListener;
    static final double MAX_AMOUNT = 10000000000D;

    public AmountEditView(Context context) {
        super(context);
        initView(context);
    }

    public AmountEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so layout params are set explicitly further down to fill this
        // frame.
        mRootView = mInflater.inflate(R.layout.testedittext, null);
        mEditView = mRootView.findViewById(R.id.et_amount);
        mTextView = mRootView.findViewById(R.id.tv_amount);
        if (mTextWatcher != null) {
            mEditView.addTextChangedListener(mTextWatcher);
        }
        mRootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRootView);
    }

    /**
     * Despite the name, this stores an AmountChangeListener. The TextWatcher itself is fixed at
     * construction.
     */
    public void setTextWatcher(AmountChangeListener amountChangeListener){
        mListener = amountChangeListener;
    }

    public Editable getText() {
        if (mEditView != null) {
            return mEditView.getText();
        } else {
            return null;
        }
    }
    public CharSequence getTextOnView() {
        if (mTextView != null) {
            return mTextView.getText();
        } else {
            return null;
        }
    }



    /**
     * The text must not be null, because its length is read to place the cursor. Setting the text
     * also fires the attached watcher.
     */
    public void setText(String text) {
        if (mEditView != null) {
            mEditView.setText(text);
            //将光标移至文字末尾
            mEditView.setSelection(text.length());
        }
    }

    public EditText getEditView() {
        return mEditView;
    }
    public TextView getTextView() {
        return mTextView;
    }
    /**
     * Returns the inflated child rather than the top of the window's view hierarchy, which
     * View.getRootView normally returns.
     */
    @Override
    public View getRootView() {
        return mRootView;
    }
}
