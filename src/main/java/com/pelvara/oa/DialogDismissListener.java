package com.pelvara.oa;

import android.content.DialogInterface;

/**
 * The entry date dialog of UserDetailsEditActivity closed: it is built anew next time, from the
 * date then shown.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final UserDetailsEditActivity activity;

    DialogDismissListener(UserDetailsEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.dateDialog = null;
    }
}
