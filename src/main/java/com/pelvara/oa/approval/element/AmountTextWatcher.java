package com.pelvara.oa.approval.element;

import com.pelvara.oa.views.AmountChangeListener;

/**
 * The amount typed into an amount element becomes the element's value.
 */
public class AmountTextWatcher implements AmountChangeListener {

    private final AmountEditElement element;

    public AmountTextWatcher(AmountEditElement element) {
        this.element = element;
    }

    @Override
    public void onAmountChanged(String amount) {
        element.setData(amount);
    }
}
