/*
 * Click handler that only finishes ContactSettingActivity; it sets no result of its own for the
 * caller.
 */
package com.pelvara.oa;

import android.view.View;

/**
 * "取消" on ContactSettingActivity: closes the screen.
 */
class SettingBackClickListener implements View.OnClickListener {
    private final ContactSettingActivity activity;

    SettingBackClickListener(ContactSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
