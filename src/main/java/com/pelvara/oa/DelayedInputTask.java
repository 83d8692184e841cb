/*
 * Switches ChatMessageActivity's input area to text mode with the emoticon panel open, hiding the
 * voice button and the more panel.
 */
package com.pelvara.oa;

import android.view.View;

/**
 * After the keyboard went away on ChatMessageActivity: the emoticon panel opens under the text
 * input (the typed text stays).
 */
class DelayedInputTask implements Runnable {
    private final ChatMessageActivity activity;
    private final String input;

    DelayedInputTask(ChatMessageActivity activity, String input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.inputBar.setVisibility(View.VISIBLE);
        activity.voiceButton.setVisibility(View.GONE);
        activity.inputEdit.setVisibility(View.VISIBLE);
        activity.morePanel.setVisibility(View.GONE);
        activity.emotionPanel.setVisibility(View.VISIBLE);
        // Blank or whitespace-only text shows the voice switch instead of send; for example, "  "
        // trims to empty, so send stays hidden.
        boolean empty = input == null || input.trim().length() == 0;
        activity.sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        activity.voiceSwitchButton.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
