package com.pelvara.oa;

import java.util.TimerTask;

/**
 * Clears the first back press of BaseActivity's double-back exit once its 3 s have passed.
 */
public class ExitTask extends TimerTask {

    private final BaseActivity activity;

    public ExitTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.backPressedOnce = false;
    }
}
