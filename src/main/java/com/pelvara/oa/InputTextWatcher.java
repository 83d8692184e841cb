package com.pelvara.oa;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * The text input of ChatMessageActivity: with text the send button shows, without it the voice
 * switch; in a group chat a typed "@" opens the member picker (request 100, answered with
 * "atName").
 */
class InputTextWatcher implements TextWatcher {
    private final ChatMessageActivity activity;

    InputTextWatcher(ChatMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity.isGroupChat && count == 1 && before == 0 && start < s.length()
                && (s.charAt(start) == '@' || s.charAt(start) == '\uff20')) {
            Intent intent = new Intent(activity, GroupBookActivity.class);
            intent.putExtra("groupId", activity.targetId);
            intent.putExtra("groupName", activity.chatTitle);
            activity.startActivityForResult(intent, 100);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean empty = s.toString().trim().length() == 0;
        activity.sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        activity.voiceSwitchButton.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
