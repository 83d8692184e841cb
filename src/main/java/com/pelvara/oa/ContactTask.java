package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.ContactModel;

/**
 * Shows the kept copy of CrmContactActivity's contact again (off the UI thread to read it).
 */
class ContactTask implements Runnable {
    private final CrmContactActivity activity;

    ContactTask(CrmContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.contactModel == null) {
            return;
        }
        ContactModel cached = CrmContactCache.load(activity, activity.contactModel.getId());
        if (cached != null) {
            activity.runOnUiThread(new ShowContactTask(activity, cached));
        }
    }
}
