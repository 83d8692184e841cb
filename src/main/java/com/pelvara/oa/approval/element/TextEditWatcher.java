/*
 * Every edit of a text element's field ends in afterTextChanged, which copies the field's whole
 * text into the element, so the value follows each keystroke.
 */
package com.pelvara.oa.approval.element;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing into a text element stores the text as the element's value.
 */
public class TextEditWatcher implements TextWatcher {

    private final BaseTextEidtElememt element;

    public TextEditWatcher(BaseTextEidtElememt element) {
        this.element = element;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole text is stored, not the changed span, so a cleared field stores an empty
        // string.
        element.setData(s.toString());
    }
}
