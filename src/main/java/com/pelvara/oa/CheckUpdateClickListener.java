package com.pelvara.oa;

import android.view.View;

/**
 * "检查更新" on YXAboutActivity: this version is updated through the app store, so it says the
 * installed version is the one to use.
 */
class CheckUpdateClickListener implements View.OnClickListener {
    private final YXAboutActivity activity;

    CheckUpdateClickListener(YXAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        YXAboutActivity.resetClickCount(activity);
        ApiResults.toast(activity, "当前已是最新版本");
    }
}
