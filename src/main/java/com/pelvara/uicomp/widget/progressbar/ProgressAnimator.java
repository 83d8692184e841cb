/*
 * Repaints a CustomProgressBar on the main looper: start posts this runnable after 150 ms, and
 * each run repaints the bar and posts itself again, until stop clears the flag and removes any
 * pending post.
 */
package com.pelvara.uicomp.widget.progressbar;

import android.os.Handler;
import android.os.Looper;

/**
 * Steps a CustomProgressBar while it is shown: one repaint every STEP_MILLIS.
 */
class ProgressAnimator implements Runnable {

    private static final long STEP_MILLIS = 150;

    private final CustomProgressBar bar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards start, so a second start while running does not post a second chain of repaints; run
     * checks it too, so a post that runs after stop does nothing.
     */
    private boolean running;

    ProgressAnimator(CustomProgressBar bar) {
        this.bar = bar;
    }

    void start() {
        if (!running) {
            running = true;
            handler.postDelayed(this, STEP_MILLIS);
        }
    }

    void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            bar.repaint();
            handler.postDelayed(this, STEP_MILLIS);
        }
    }
}
