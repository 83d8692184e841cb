// Stand-in for the Xiaomi push SDK's MiPushClient (a host push service, not served by any
// registry): it keeps no connection; clearing notifications cancels this app's notifications.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

public class MiPushClient {
    private static String sRegId;

    public static void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public static void unregisterPush(Context context) {
        sRegId = null;
    }

    public static String getRegId(Context context) {
        return sRegId;
    }
}
