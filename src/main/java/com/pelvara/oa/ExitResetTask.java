package com.pelvara.oa;

import java.util.TimerTask;

/**
 * Clears the first back press of YXActivity's double-back exit once its 3 s have passed.
 */
public class ExitResetTask extends TimerTask {

    private final YXActivity activity;

    public ExitResetTask(YXActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.backPressedOnce2 = false;
    }
}
