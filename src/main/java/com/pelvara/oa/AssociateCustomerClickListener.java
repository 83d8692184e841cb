/*
 * Reads the activity's visit detail when the row is tapped, not when the listener is built, so it
 * works once the detail has loaded; before that, or with no linked customer, a tap does nothing.
 */
package com.pelvara.oa;

import android.view.View;

/**
 * The customer row of AttendanceOutsideDetailActivity opens the visit's customer.
 */
class AssociateCustomerClickListener implements View.OnClickListener {
    private final AttendanceOutsideDetailActivity activity;

    AssociateCustomerClickListener(AttendanceOutsideDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.attendancesDetail != null && activity.attendancesDetail.associateCustomer != null) {
            CustomerOpener.open(activity, activity.attendancesDetail.associateCustomer.id,
                    activity.attendancesDetail.associateCustomer.name);
        }
    }
}
