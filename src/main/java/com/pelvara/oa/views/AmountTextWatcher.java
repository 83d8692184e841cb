/*
 * Watches an AmountEditView's text; after each change it parses the whole text as a BigDecimal,
 * rejects values at or above the maximum, and otherwise updates the view's formatted label and its
 * listener.
 */
package com.pelvara.oa.views;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

import com.pelvara.oa.util.AmountUtils;

import java.math.BigDecimal;

/**
 * Keeps an AmountEditView's amount below its maximum, shows it formatted beside the field and
 * tells the view's listener.
 */
public class AmountTextWatcher implements TextWatcher {

    private final AmountEditView view;

    public AmountTextWatcher(AmountEditView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        BigDecimal value = null;
        try {
            value = TextUtils.isEmpty(text) ? null : new BigDecimal(text);
        } catch (NumberFormatException e) {
            value = null;
        }
        // Deleting the last character edits s again, which runs this method once more on the
        // shortened text and refreshes the label then.
        if (value != null && value.doubleValue() >= AmountEditView.MAX_AMOUNT) {
            Toast.makeText(view.mContext, "金额超出范围", Toast.LENGTH_SHORT).show();
            s.delete(s.length() - 1, s.length());
            return;
        }
        // Empty or unparsable text clears the label, but the listener still gets the raw text.
        view.mTextView.setText(value == null ? "" : AmountUtils.formatAmount(value));
        if (view.mListener != null) {
            view.mListener.onAmountChanged(text);
        }
    }
}
