package com.pelvara.oa;

import android.widget.CompoundButton;

/**
 * The "pin to top" switch of ChatInfoActivity: sends the new setting.
 */
class ChatPinChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final ChatInfoActivity activity;

    ChatPinChangeListener(ChatInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.updatePinned(isChecked);
    }
}
