package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;

/**
 * UI-thread handler of ContactBookCheckableActivity, used to scroll its strip of picked contacts
 * a moment after one was added.
 */
class ScrollHandler extends Handler {
    private final ContactBookCheckableActivity activity;

    ScrollHandler(ContactBookCheckableActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }
}
