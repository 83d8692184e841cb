package com.pelvara.oa.approval.element;

import java.util.Collections;

/**
 * Behaviour of a radio element: shows the chosen option, and a tap opens the option picker with
 * one choice allowed.
 */
public class RadioListener implements OnDataChangeListener<Integer> {

    private final RadioElement element;

    public RadioListener(RadioElement element) {
        this.element = element;
    }

    @Override
    public void onDataChanged(Integer data) {
        if (data == null) {
            ((android.widget.TextView) element.mTextView).setText("");
        } else {
            element.setViewData(data);
        }
    }

    @Override
    public void onElementClick(Integer data, Conditionner conditionner) {
        SelectPickers.open(element.getContext(), element.getKey(), "radio", conditionner,
                data == null ? null : Collections.singletonList(data));
    }
}
