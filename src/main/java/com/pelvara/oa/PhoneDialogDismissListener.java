package com.pelvara.oa;

import android.widget.PopupWindow;

/**
 * Closing the number picker of ShowSpecialContactActivity hides its dimming cover.
 */
class PhoneDialogDismissListener implements PopupWindow.OnDismissListener {
    private final ShowSpecialContactActivity activity;

    PhoneDialogDismissListener(ShowSpecialContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.hideCoverView();
    }
}
