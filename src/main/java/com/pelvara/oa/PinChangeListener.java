package com.pelvara.oa;

import android.widget.CompoundButton;

/**
 * The "pin to top" switch of ChatGroupInfoActivity: sends the new setting.
 */
class PinChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final ChatGroupInfoActivity activity;

    PinChangeListener(ChatGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.updatePinned(isChecked);
    }
}
