package com.pelvara.oa;

import android.view.View;

/**
 * The save button of CrmContactCheckVcfActivity takes the checked card details on to create the
 * contact.
 */
class SaveVcfListener implements View.OnClickListener {
    private final CrmContactCheckVcfActivity activity;

    SaveVcfListener(CrmContactCheckVcfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.nameField.verify() && activity.phonesSet.verify()) {
            activity.createContactFromVcf();
        }
    }
}
