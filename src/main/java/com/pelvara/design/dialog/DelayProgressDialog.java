package com.pelvara.design.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Progress dialog that can appear after a delay, so a short task ends before it flashes up.
 * getState() is 1 while the dialog is neither shown nor waiting to be shown, 2 while it waits and
 * 3 while it is shown. Dismissing it also drops a pending show.
 */
public class DelayProgressDialog extends ProgressDialog {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_SHOWING = 3;

    /**
     * Delay of showDelayed() without an argument.
     */
    private static final long DEFAULT_DELAY = 500;

    private int state = STATE_IDLE;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_PENDING) {
                show();
            }
        }
    };

    public DelayProgressDialog(Context context) {
        super(context);
    }

    public int getState() {
        return state;
    }

    public void showDelayed() {
        showDelayed(DEFAULT_DELAY);
    }

    /**
     * Shows the dialog after the delay unless it is dismissed first. Does nothing while the
     * dialog is shown or already waiting.
     */
    public void showDelayed(long delayMillis) {
        if (state != STATE_IDLE) {
            return;
        }
        state = STATE_PENDING;
        handler.postDelayed(showRunnable, delayMillis);
    }

    @Override
    public void show() {
        handler.removeCallbacks(showRunnable);
        state = STATE_SHOWING;
        super.show();
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(showRunnable);
        state = STATE_IDLE;
        super.dismiss();
    }
}
