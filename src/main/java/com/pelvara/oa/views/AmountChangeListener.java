package com.pelvara.oa.views;

/**
 * Told the amount an AmountEditView holds after each edit.
 */
public interface AmountChangeListener {

    void onAmountChanged(String amount);
}
