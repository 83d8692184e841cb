package com.pelvara.oa;

import android.widget.CompoundButton;

/**
 * The "do not disturb" switch of ChatInfoActivity (checked means no notifications): sends the new
 * setting.
 */
class ChatNotifyChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final ChatInfoActivity activity;

    ChatNotifyChangeListener(ChatInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.updateNotify(!isChecked);
    }
}
