/*
 * Full-screen upgrade prompt with "later" and "now" actions, each posting an UpgradeAlertEvent on
 * the EventBus before finishing. A static flag records whether the prompt is on screen.
 * UpgradeManager reads that flag and holds back its own dialogs while the prompt shows.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * 升级
 */
public class UpgradeAlertActivity extends BaseActivity {

    /**
     * True from onResume until onStop or onDestroy, or until a button is pressed. It is static, so
     * it reflects the latest instance.
     */
    private static boolean sShowing;

    public static boolean isShowing() {
        return sShowing;
    }

    public static void launchActivity() {
        Context context = WbgApplicationLike.getApplicationContext();
        Intent intent = new Intent(context, UpgradeAlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mBooleanIsSearch = true;
        setContentView(R.layout.activity_upgrade_alert);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.sShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sShowing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.sShowing = false;
    }

    /**
     * Posts code 1 for "later". The view-id check means this handler only acts for the "later"
     * button.
     */
    public void upgradeLater(View view) {
        if (view.getId() == R.id.tv_update_later) {
            this.sShowing = false;
            EventBus.getDefault().post(new UpgradeAlertEvent(1));
            finish();
        }
    }

    /**
     * Posts code 0 and opens the settings screen, where the upgrade continues.
     */
    public void upgradeNow(View view) {
        if (view.getId() == R.id.tv_update_now) {
            Intent installIntent = new Intent(UpgradeAlertActivity.this, MeSettingActivity.class);
            startActivity(installIntent);
            this.sShowing = false;
            EventBus.getDefault().post(new UpgradeAlertEvent(0));
            finish();
        }
    }

    public static class UpgradeAlertEvent {
        public UpgradeAlertEvent(int resultCode) {
        }

    }
}
