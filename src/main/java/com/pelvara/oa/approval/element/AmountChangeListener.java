package com.pelvara.oa.approval.element;

/**
 * An amount element's field already shows what was typed; a tap focuses the field.
 */
public class AmountChangeListener implements OnDataChangeListener<String> {

    private final AmountEditElement element;

    public AmountChangeListener(AmountEditElement element) {
        this.element = element;
    }

    @Override
    public void onDataChanged(String data) {
    }

    @Override
    public void onElementClick(String data, Conditionner conditionner) {
        element.mTextView.requestFocus();
    }
}
