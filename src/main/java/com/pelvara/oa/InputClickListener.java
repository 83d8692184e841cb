package com.pelvara.oa;

import android.view.View;

/**
 * A tap into the text input of ChatMessageActivity: the panels fold away and the keyboard opens.
 */
class InputClickListener implements View.OnClickListener {
    private final ChatMessageActivity activity;

    InputClickListener(ChatMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchInputMode(0, true);
    }
}
