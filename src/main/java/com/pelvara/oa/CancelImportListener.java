package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.uicomp.DialogClickListener;

/**
 * "取消" after a partly failed import closes the prompt; what was imported still reaches the
 * contact lists.
 */
class CancelImportListener extends DialogClickListener {
    private final CrmImportContactsActivity activity;

    CancelImportListener(CrmImportContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        activity.dismissTitleDialog();
        EventBus.getDefault().post(new OnContactListChangedEvent());
    }
}
