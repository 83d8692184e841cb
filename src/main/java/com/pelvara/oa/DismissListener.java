package com.pelvara.oa;

import android.content.DialogInterface;

/**
 * The photo choice dialog of a PhotoChooseActicity closed: the text field takes the focus back.
 */
class DismissListener implements DialogInterface.OnDismissListener {
    private final PhotoChooseActicity activity;

    DismissListener(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.editText != null) {
            activity.editText.requestFocus();
        }
    }
}
