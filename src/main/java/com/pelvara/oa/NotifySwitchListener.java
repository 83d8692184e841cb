package com.pelvara.oa;

import android.widget.CompoundButton;

/**
 * The push switch of YXSettingActivity: the choice is kept in the settings.
 */
class NotifySwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final YXSettingActivity activity;

    NotifySwitchListener(YXSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.setPushEnabled(activity, isChecked);
    }
}
