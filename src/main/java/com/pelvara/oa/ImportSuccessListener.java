/*
 * Closes the success dialog of CrmImportContactsActivity, posts OnContactListChangedEvent on the
 * default EventBus so contact lists can reload, and finishes the screen with RESULT_OK.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.uicomp.DialogClickListener;

/**
 * "我知道了" after a successful import: the contact lists reload and CrmImportContactsActivity
 * closes.
 */
class ImportSuccessListener extends DialogClickListener {
    private final CrmImportContactsActivity activity;

    ImportSuccessListener(CrmImportContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        // The dialog is dismissed before finish so its window is not leaked when the activity goes
        // away.
        activity.dismissTitleDialog();
        EventBus.getDefault().post(new OnContactListChangedEvent());
        activity.setResult(android.app.Activity.RESULT_OK);
        activity.finish();
    }
}
