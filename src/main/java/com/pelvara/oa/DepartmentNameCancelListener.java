/*
 * Hides the soft keyboard when the name dialog's cancel button is pressed; its static hideKeyboard
 * is shared with the confirm and dismiss listeners of the same dialog.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * "取消" of the department name on DepartmentInfoActivity (older systems): the keyboard goes away.
 */
class DepartmentNameCancelListener implements DialogInterface.OnClickListener {
    private final DepartmentInfoActivity activity;
    private final EditText input;

    DepartmentNameCancelListener(DepartmentInfoActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        hideKeyboard(activity, input);
    }

    static void hideKeyboard(DepartmentInfoActivity activity, EditText input) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and then nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
