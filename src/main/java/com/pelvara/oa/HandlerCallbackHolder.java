package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler of CustomerDetailActivity; whatever is still pending is dropped when the
 * screen is destroyed.
 */
class HandlerCallbackHolder extends Handler {
    HandlerCallbackHolder(CustomerDetailActivity activity) {
        super(Looper.getMainLooper());
    }
}
