/*
 * Wraps an amount input. An inflated layout supplies an EditText for typing and a TextView that
 * shows the typed value reformatted through AmountFormatter. AmountTextWatcher, attached once in
 * initView, trims each edit in place: it caps the length, collapses a doubled leading zero and
 * drops a third decimal. It then pushes the result to the display view. AmountChangeListener
 * receives the raw before and on-change callbacks, plus the final amount string after trimming.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.AmountFormatter;
import com.pelvara.lib.sdk.utils.IdParser;

import java.math.BigDecimal;

public class AmountEditView extends FrameLayout {

    private EditText mEditView;
    private TextView mTextView;

    private View mRootView;
    private Context mContext;
    /**
     * Values above ten billion are cut back in afterTextChanged.
     */
    private static final double MAX_AMOUNT = 10000000000.00;//最大金额
    private TextWatcher mTextWatcher = new AmountTextWatcher();
    private AmountChangeListener mListener;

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
        // Inflated without a parent and then added with match-parent params, so the layout fills
        // this FrameLayout.
        mRootView = View.inflate(context, R.layout.amount_view_layout, null);
        mEditView = (EditText) mRootView.findViewById(R.id.edit);
        mTextView = (TextView) mRootView.findViewById(R.id.view);
        if (mTextWatcher != null) {
            mEditView.addTextChangedListener(mTextWatcher);
        }
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRootView);
    }

    public void setTextIsSelectable(boolean selectable) {
        if (mTextView != null) {
            mTextView.setTextIsSelectable(selectable);
        }
    }

    /**
     * Stores the listener that AmountTextWatcher forwards each change to; null stops forwarding.
     */
    public void setTextWatcher(AmountChangeListener listener) {
        mListener = listener;
    }

    public Editable getText() {
        return mEditView != null ? mEditView.getText() : null;
    }

    public CharSequence getTextOnView() {
        return mTextView != null ? mTextView.getText() : null;
    }

    public void setText(String str) {
        if (mEditView != null) {
            mEditView.setText(str);
            // Moves the cursor after the new text; str must be non-null because its length is
            // read.
            mEditView.setSelection(str.length());
        }
    }

    public EditText getEditView(){
        return mEditView;
    }

    public  TextView getTextView(){
        return mTextView;
    }

    public void setHint(String hint) {
        if (mTextView != null) {
            mTextView.setHint(hint);
        }
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public void setEditable(boolean editable) {
        // TYPE_NULL removes keyboard input; the number type with the decimal flag allows digits
        // and a decimal point.
        mEditView.setInputType(editable ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL: InputType.TYPE_NULL);
    }

    class AmountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // s is the text before the change here, so the cursor goes to the end of the old text.
            mEditView.setSelection(s.length());
            if (mListener != null) {
                mListener.onBeforeChange(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mListener != null) {
                mListener.onAfterChange(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to s inside afterTextChanged runs this watcher again on the shortened text,
            // so each trim below is checked once more before the outer call continues.
            if (!TextUtils.isEmpty(s.toString())) {
                Double amount = IdParser.parseDouble(s.toString());
                // With more than 11 characters, the character at index 11 is dropped; for example,
                // a 12th typed digit is removed.
                if (s.length() > 11) {
                    s.delete(11, 12);
                    Toast.makeText(mContext, mContext.getString(R.string.amount_error), Toast.LENGTH_SHORT).show();
                } else if (amount > MAX_AMOUNT) {
                    if (s.length() == 11) {
                        s.delete(10, 11);
                    } else if (s.length() > 11) {
                        s.delete(11, 12);
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.amount_error), Toast.LENGTH_SHORT).show();
                }
                // amountStr is read after the length trims, so the checks below see the already
                // shortened text.
                String amountStr = s.toString();
                if (amountStr.startsWith("0") && amountStr.length() > 1) {
                    String temp = amountStr.substring(1);
                    // Only the exact text 00 collapses to 0; input such as 05 is left as it is.
                    if ("0".equals(temp)) {
                        s.delete(0, 1);
                    }
                }
                int position = amountStr.indexOf(".");
                // A missing point or a point at index 0 is skipped. Otherwise a third decimal is
                // removed: 12.345 has its point at 2 and three decimals, so index 5 goes, leaving
                // 12.34.
                if (position > 0) {
                    if (amountStr.length() - position - 1 > 2) {
                        s.delete(position + 3, position + 4);
                    }
                }
            }
            String str = s.toString();

            if (mListener != null) {
                // Listeners get the string after all the trims in this call.
                mListener.onAmountChanged(str);
            }

            if (!TextUtils.isEmpty(str)) {
                Double amount = IdParser.parseDouble(str);
                // Parsed back to a number so the display view shows the formatter's output rather
                // than the raw typed string; empty input clears the display.
                String amountStr = AmountFormatter.format(new BigDecimal(amount));
                mTextView.setText(amountStr);
            } else {
                mTextView.setText("");
            }
        }
    }

    public interface AmountChangeListener {
        void onBeforeChange(CharSequence s, int start, int count, int after);

        void onAmountChanged(String amount);

        void onAfterChange(CharSequence s, int start, int before, int count);
    }

}
