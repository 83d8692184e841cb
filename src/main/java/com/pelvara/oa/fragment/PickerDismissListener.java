package com.pelvara.oa.fragment;

import android.content.DialogInterface;

/**
 * A month dialog of the monthly overview closed without a pick is built afresh next time.
 */
public class PickerDismissListener implements DialogInterface.OnDismissListener {

    private final MonthRoportmanagerfragment fragment;

    public PickerDismissListener(MonthRoportmanagerfragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.pickerDialog = null;
    }
}
