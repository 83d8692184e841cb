package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;

/**
 * First-launch setup of the landing screen: asks the launcher for a home-screen shortcut that
 * opens the app as its launcher icon does.
 */
public class SetupThread extends Thread {

    private final Context context;

    public SetupThread(LandingActivity activity) {
        this.context = activity.getApplicationContext();
    }

    @Override
    public void run() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
        Intent launch = new Intent(context, LandingActivity.class);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        context.sendBroadcast(shortcut);
    }
}
