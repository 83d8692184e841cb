package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/**
 * UI-thread handler of a contact book screen: a message carrying section rows (a map as built by
 * ContactSections) is shown through the screen's fillData.
 */
class ContactBookHandler extends Handler {
    private final BaseContactBookActivity activity;

    ContactBookHandler(BaseContactBookActivity activity) {
        super(Looper.getMainLooper());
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
