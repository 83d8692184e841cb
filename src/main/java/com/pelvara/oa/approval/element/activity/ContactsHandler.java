/*
 * A message reloads ContactDepSingleActivity's contacts only while needRefresh is set and the
 * activity is not finishing. The flag is cleared before reloading, so repeated messages cause one
 * reload.
 */
package com.pelvara.oa.approval.element.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Reloads the one-choice picker's list on the UI thread.
 */
public class ContactsHandler extends Handler {

    private final ContactDepSingleActivity activity;

    public ContactsHandler(ContactDepSingleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.needRefresh && !activity.isFinishing()) {
            activity.needRefresh = false;
            ContactDepSingleActivity.reloadContacts(activity, activity.isAdmin);
        }
    }
}
