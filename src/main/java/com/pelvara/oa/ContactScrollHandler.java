package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;

/**
 * UI-thread handler of InvitationContactBookActivity, used to scroll its strip of picked contacts
 * a moment after a contact was added.
 */
class ContactScrollHandler extends Handler {
    private final InvitationContactBookActivity activity;

    ContactScrollHandler(InvitationContactBookActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }
}
