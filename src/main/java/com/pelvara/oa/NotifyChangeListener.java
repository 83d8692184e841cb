package com.pelvara.oa;

import android.widget.CompoundButton;

/**
 * The "do not disturb" switch of ChatGroupInfoActivity (checked means no notifications): sends the
 * new setting.
 */
class NotifyChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final ChatGroupInfoActivity activity;

    NotifyChangeListener(ChatGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.updateNotify(!isChecked);
    }
}
