/*
 * Hands out wake locks from one process-wide PowerManager and logs how long each lock was held.
 * Each TracingWakeLock wraps a platform wake lock and forwards acquire, release and reference
 * counting to it under a lock on that object. startTime is set on every acquire and read on
 * release to compute the duration that is logged.
 */
package com.pelvara.oa.mail.helper.power;

import android.content.Context;
import android.os.PowerManager;

import com.pelvara.oa.sdk.log.AppLogger;

/**
 * Hands out wake locks that log when they are taken and released.
 */
public class TracingPowerManager {
    private static TracingPowerManager tracingPowerManager;

    private final PowerManager pm;

    public static synchronized TracingPowerManager getPowerManager(Context context) {
        if (tracingPowerManager == null) {
            // The application context is used, so the singleton does not keep an Activity alive.
            tracingPowerManager = new TracingPowerManager(context.getApplicationContext());
        }
        return tracingPowerManager;
    }

    private TracingPowerManager(Context context) {
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public TracingWakeLock newWakeLock(int flags, String tag) {
        return new TracingWakeLock(flags, tag);
    }

    public class TracingWakeLock {
        private final PowerManager.WakeLock wakeLock;
        private final String tag;
        /**
         * volatile because acquire and release may run on different threads and both touch
         * startTime.
         */
        private volatile long startTime;

        TracingWakeLock(int flags, String tag) {
            this.tag = tag;
            wakeLock = pm.newWakeLock(flags, tag);
        }

        public void acquire(long timeout) {
            synchronized (wakeLock) {
                wakeLock.acquire(timeout);
            }
            startTime = System.currentTimeMillis();
            AppLogger.verbose("ExampleMail", "Wake lock " + tag + " acquired for " + timeout + " ms");
        }

        /**
         * This lock has no timeout and stays held until release; unlike the timed form, it is not
         * logged.
         */
        public void acquire() {
            synchronized (wakeLock) {
                wakeLock.acquire();
            }
            startTime = System.currentTimeMillis();
        }

        public void setReferenceCounted(boolean counted) {
            synchronized (wakeLock) {
                wakeLock.setReferenceCounted(counted);
            }
        }

        public void release() {
            synchronized (wakeLock) {
                // The isHeld check skips the platform release when nothing is held, for example
                // after a second release. The release message is logged either way.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
            AppLogger.verbose("ExampleMail", "Wake lock " + tag + " released after "
                    + (System.currentTimeMillis() - startTime) + " ms");
        }
    }
}
