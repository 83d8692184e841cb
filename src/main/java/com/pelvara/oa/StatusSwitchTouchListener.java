package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

import com.pelvara.oa.net.ContactModifySingleProApi;

/**
 * A tap on the status switch of ContactSettingActivity asks the server to enable ("1") or disable
 * ("2") the contact; the switch moves once the server agreed.
 */
class StatusSwitchTouchListener implements View.OnTouchListener {
    private final ContactSettingActivity activity;

    StatusSwitchTouchListener(ContactSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && v.isEnabled()) {
            String value = activity.statusSwitch.isChecked() ? "2" : "1";
            ContactSettingActivity.modifyUserProperty(activity, ContactModifySingleProApi.TYPE_MODIFY_STATUS, value,
                    activity.user.getUserId());
        }
        return true;
    }
}
