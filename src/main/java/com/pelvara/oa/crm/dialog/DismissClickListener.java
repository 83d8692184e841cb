package com.pelvara.oa.crm.dialog;

import android.view.View;

/**
 * The cancel bar of the likers dialog closes it.
 */
class DismissClickListener implements View.OnClickListener {
    private final LikesDialog dialog;

    DismissClickListener(LikesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
