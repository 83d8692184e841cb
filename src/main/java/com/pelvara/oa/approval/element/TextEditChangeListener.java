package com.pelvara.oa.approval.element;

import android.widget.EditText;

/**
 * A text element shows its value itself as it is typed; a tap puts the cursor in the field.
 */
public class TextEditChangeListener implements OnDataChangeListener<String> {

    private final BaseTextEidtElememt element;

    public TextEditChangeListener(BaseTextEidtElememt element) {
        this.element = element;
    }

    @Override
    public void onDataChanged(String data) {
    }

    @Override
    public void onElementClick(String data, Conditionner conditionner) {
        element.mTextView.requestFocus();
        EditText edit = (EditText) element.mTextView;
        edit.setSelection(edit.getText().length());
    }
}
