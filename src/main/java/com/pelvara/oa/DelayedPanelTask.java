package com.pelvara.oa;

import android.view.View;

/**
 * After the keyboard went away on ChatMessageActivity: the "more" panel (camera, location, file)
 * opens.
 */
class DelayedPanelTask implements Runnable {
    private final ChatMessageActivity activity;

    DelayedPanelTask(ChatMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.emotionPanel.setVisibility(View.GONE);
        activity.morePanel.setVisibility(View.VISIBLE);
    }
}
