package com.pelvara.oa;

import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/**
 * UI-thread handler of ContactBookGroupCheckableActivity: scrolls its strip like ScrollHandler
 * and shows loaded group sections (a message carrying them).
 */
class ContactsDataCallback extends ScrollHandler {
    private final ContactBookGroupCheckableActivity activity;

    ContactsDataCallback(ContactBookGroupCheckableActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (!activity.isFinishing() && msg.obj instanceof HashMap) {
            activity.fillData((HashMap<String, Object>) msg.obj);
        }
    }
}
