package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * "继续" after a partly failed import imports the contacts still selected.
 */
class ContinueImportListener extends DialogClickListener {
    private final CrmImportContactsActivity activity;

    ContinueImportListener(CrmImportContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        activity.dismissTitleDialog();
        CrmImportContactsActivity.importSelectedContacts(activity);
    }
}
