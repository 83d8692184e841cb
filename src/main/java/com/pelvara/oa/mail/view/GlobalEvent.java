/*
 * Process-wide static slots for the last stored MotionEvent and a flag for whether a web view
 * touch is in progress, read and written from anywhere without synchronization.
 */
package com.pelvara.oa.mail.view;

import android.view.MotionEvent;

public class GlobalEvent {
    private static MotionEvent event = null;
    private static boolean isWebViewTouch = false;

    public static boolean isWebViewTouch() {
        return isWebViewTouch;
    }

    public static void setWebViewTouch(boolean webViewTouch) {
        isWebViewTouch = webViewTouch;
    }

    public static MotionEvent getEvent() {
        return event;
    }

    public static void setEvent(MotionEvent motionEvent) {
        event = motionEvent;
    }
}
