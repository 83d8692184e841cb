package com.pelvara.oa.fragment;

import android.content.DialogInterface;

/**
 * A date dialog of the daily overview closed without a pick is built afresh next time.
 */
public class DialogDismissListener implements DialogInterface.OnDismissListener {

    private final DayRoportmanagerfragment fragment;

    public DialogDismissListener(DayRoportmanagerfragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.dateDialog = null;
    }
}
