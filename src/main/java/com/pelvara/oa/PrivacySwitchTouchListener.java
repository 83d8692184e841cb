package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

import com.pelvara.oa.net.ContactModifySingleProApi;

/**
 * A tap on the privacy switch of ContactSettingActivity asks the server to turn the contact's
 * privacy role on or off; the switch moves once the server agreed.
 */
class PrivacySwitchTouchListener implements View.OnTouchListener {
    private final ContactSettingActivity activity;

    PrivacySwitchTouchListener(ContactSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && v.isEnabled()) {
            String value = activity.privacySwitch.isChecked() ? "0" : "1";
            ContactSettingActivity.modifyUserProperty(activity, ContactModifySingleProApi.TYPE_MODIFY_ROLE, value,
                    activity.user.getUserId());
        }
        return true;
    }
}
