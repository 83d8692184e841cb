package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.ContactModel;

/**
 * Shows the kept copy of a contact on CrmContactActivity while the server is asked (nothing when
 * there is none, or when the server already answered).
 */
class LoadContactTask implements Runnable {
    private final CrmContactActivity activity;
    private final long contactId;

    LoadContactTask(CrmContactActivity activity, long contactId) {
        this.activity = activity;
        this.contactId = contactId;
    }

    @Override
    public void run() {
        ContactModel cached = CrmContactCache.load(activity, contactId);
        if (cached != null && activity.contactModel == null) {
            activity.runOnUiThread(new ShowContactTask(activity, cached));
        }
    }
}
