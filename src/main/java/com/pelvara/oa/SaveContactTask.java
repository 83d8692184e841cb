package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.ContactModel;

/**
 * Keeps a copy of a contact CrmContactActivity loaded or saved (CrmContactCache), off the UI
 * thread.
 */
class SaveContactTask implements Runnable {
    private final CrmContactActivity activity;
    private final ContactModel contact;

    SaveContactTask(CrmContactActivity activity, ContactModel contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void run() {
        CrmContactCache.save(activity, contact);
    }
}
