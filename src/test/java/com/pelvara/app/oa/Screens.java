package com.pelvara.app.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits for what the screens do on background threads and post back to the main thread.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * The next screen that the activity starts, waiting up to five seconds while the main looper
     * runs; null when it starts none.
     */
    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        for (int i = 0; next == null && i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
