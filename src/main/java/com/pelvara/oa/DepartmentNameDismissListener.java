/*
 * Closes the soft keyboard through DepartmentNameCancelListener.hideKeyboard on any dismissal of
 * the name dialog, which covers closings that don't pass through a button listener.
 */
package com.pelvara.oa;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * The department name dialog of DepartmentInfoActivity closed: the keyboard goes away.
 */
class DepartmentNameDismissListener implements DialogInterface.OnDismissListener {
    private final DepartmentInfoActivity activity;
    private final EditText input;

    DepartmentNameDismissListener(DepartmentInfoActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DepartmentNameCancelListener.hideKeyboard(activity, input);
    }
}
