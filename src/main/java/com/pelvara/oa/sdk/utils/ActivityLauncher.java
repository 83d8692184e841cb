package com.pelvara.oa.sdk.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the screen that an item click leads to.
 */
public class ActivityLauncher {

    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
