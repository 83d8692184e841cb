package com.pelvara.oa;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A field dialog of MeDetailAcitvity opened: the input takes the focus with the keyboard, the
 * cursor after the text.
 */
class EditDialogShowListener implements DialogInterface.OnShowListener {
    private final MeDetailAcitvity activity;
    private final EditText editText;

    EditDialogShowListener(MeDetailAcitvity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
