/*
 * Detects a blocked Android main thread from a background thread. Each cycle posts a runnable that
 * increments a counter on the main looper, sleeps for the timeout, and treats an unchanged counter
 * as an ANR. On the first such ANR it builds an ANRError, hands it to the listener, and then the
 * thread ends. One run therefore reports at most one ANR.
 */
package com.pelvara.app.oa.core.util;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ANRWatchDog extends Thread {

    public interface InterruptionListener {

        void onInterrupted(InterruptedException exception);
    }

    public interface ANRListener {

        void onAppNotResponding(ANRError error);
    }

    private final static int DEFAULT_ANR_TIMEOUT = 5000;

    /**
     * With no listener set, the error is thrown on the watchdog thread itself, which ends that
     * thread with an uncaught ANRError.
     */
    private final static ANRListener DEFAULT_ANR_LISTENER = new ANRListener() {

        @Override
        public void onAppNotResponding(final ANRError error) {
            throw error;
        }
    };

    private final static InterruptionListener DEFAULT_INTERRUPTION_LISTENER = new InterruptionListener() {

        @Override
        public void onInterrupted(final InterruptedException exception) {
            Log.w("ANRWatchdog", "Interrupted: " + exception.getMessage());
        }
    };

    private ANRListener _anrListener = DEFAULT_ANR_LISTENER;
    private InterruptionListener _interruptionListener = DEFAULT_INTERRUPTION_LISTENER;
    private final Handler _uiHandler = new Handler(Looper.getMainLooper());

    private final int _timeoutInterval;

    private String _namePrefix = "";
    private boolean _logThreadsWithoutStackTrace = false;

    private boolean _ignoreDebugger = false;

    public ANRWatchDog() {
        this(DEFAULT_ANR_TIMEOUT);
    }

    public ANRWatchDog(final int timeoutInterval) {
        super();
        _timeoutInterval = timeoutInterval;
    }

    /**
     * Passing null restores the throwing default instead of turning reports off.
     */
    public ANRWatchDog setANRListener(final ANRListener listener) {
        if (listener == null) {
            _anrListener = DEFAULT_ANR_LISTENER;
        } else {
            _anrListener = listener;
        }

        return this;
    }

    /**
     * A null name prefix makes run choose ANRError.NewMainOnly, so only the main thread's stack is
     * recorded.
     */
    public ANRWatchDog setReportMainThreadOnly() {
        _namePrefix = null;

        return this;
    }

    // Incremented on the main thread each time _tickRunnable runs
    private volatile int _tick = 0;

    @Override
    public void run() {
        setName("|ANR-WatchDog|");

        int lastTick;
        // Holds the counter value of the last stall skipped because of the debugger, so the
        // warning is logged once per stall rather than once per cycle.
        int lastIgnored = -1;
        while (!isInterrupted()) {
            lastTick = _tick;
            _uiHandler.post(_tickRunnable);
            try {
                // For example, with the default 5000 ms, a main thread that cannot run the posted
                // tick within five seconds is reported.
                Thread.sleep(_timeoutInterval);
            } catch (InterruptedException e) {
                _interruptionListener.onInterrupted(e);
                return;
            }

            // If the main thread has not handled _tickRunnable, it is blocked. ANR.
            if (_tick == lastTick) {

                // While a debugger is attached and not ignored, stalls such as breakpoints are
                // skipped and watching goes on.
                if (!_ignoreDebugger && Debug.isDebuggerConnected()) {
                    if (_tick != lastIgnored)
                        Log.w("ANRWatchdog", "An ANR was detected but ignored because the debugger is connected (you can prevent this with setIgnoreDebugger(true))");
                    lastIgnored = _tick;
                    continue;
                }

                final ANRError error;
                if (_namePrefix != null) {
                    error = ANRError.New(_namePrefix, _logThreadsWithoutStackTrace);
                } else {
                    error = ANRError.NewMainOnly();
                }
                _anrListener.onAppNotResponding(error);
                return;
            }
        }
    }

    /**
     * Runs on the main thread. _tick is volatile so the watchdog thread sees the write. The modulo
     * turns Integer.MAX_VALUE - 1 plus one into 0 instead of overflowing.
     */
    private final Runnable _tickRunnable = new Runnable() {

        @Override
        public void run() {
            _tick = (_tick + 1) % Integer.MAX_VALUE;
        }
    };
}
