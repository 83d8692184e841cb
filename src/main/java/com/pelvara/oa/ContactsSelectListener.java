package com.pelvara.oa;

import android.widget.PopupWindow;

/**
 * The year/month choice of CrmRecordStatisticsPieActivity closed: the date's arrow points down
 * again.
 */
class ContactsSelectListener implements PopupWindow.OnDismissListener {
    private final CrmRecordStatisticsPieActivity activity;

    ContactsSelectListener(CrmRecordStatisticsPieActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.dateText.setCompoundDrawables(null, null, activity.downArrowDrawable, null);
    }
}
