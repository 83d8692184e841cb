package com.pelvara.oa.approval.element;

import android.content.DialogInterface;

/**
 * When a date or time element's dialog closes, the element lets go of it.
 */
public class DeleteCustomerListener implements DialogInterface.OnDismissListener {

    private final DateTimeElement element;

    public DeleteCustomerListener(DateTimeElement element) {
        this.element = element;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        element.mDialog = null;
    }
}
