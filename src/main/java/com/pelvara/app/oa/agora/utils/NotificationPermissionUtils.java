package com.pelvara.app.oa.agora.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the app may post notifications; the minimized call keeps its "in call" notification,
 * so minimizing needs it.
 */
public class NotificationPermissionUtils {

    /**
     * False when the user has turned the app's notifications off in the system settings.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
