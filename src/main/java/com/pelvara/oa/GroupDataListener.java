package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.HashMap;

/**
 * UI-thread handler of ContactBookGroupActivity: loaded group sections are shown, and the empty
 * state's add button follows whether there are groups.
 */
class GroupDataListener extends Handler {
    private final ContactBookGroupActivity activity;

    GroupDataListener(ContactBookGroupActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (activity.isFinishing() || !(msg.obj instanceof HashMap)) {
            return;
        }
        activity.fillData((HashMap<String, Object>) msg.obj);
        View add = activity.findViewById(R.id.groupbtn_empty_add_button);
        if (add != null) {
            add.setVisibility(activity.items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
