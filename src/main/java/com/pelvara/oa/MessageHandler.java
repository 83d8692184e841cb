package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler of ChatMessageActivity: the background loads and sends post their
 * results here.
 */
class MessageHandler extends Handler {
    MessageHandler(ChatMessageActivity activity) {
        super(Looper.getMainLooper());
    }
}
