package com.pelvara.oa;

import android.content.DialogInterface;

/**
 * The date dialog of MeDetailAcitvity closed: it is built anew next time, from the date then
 * shown.
 */
class DatePickerDismissListener implements DialogInterface.OnDismissListener {
    private final MeDetailAcitvity activity;

    DatePickerDismissListener(MeDetailAcitvity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.datePickerDialog = null;
    }
}
