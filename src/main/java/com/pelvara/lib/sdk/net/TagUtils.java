package com.pelvara.lib.sdk.net;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * Decides whether a request's result may still be delivered to the context it was started from.
 */
public class TagUtils {

    /**
     * False only for an Activity that is finishing or destroyed; any other context, including
     * null, counts as valid.
     */
    public static boolean isContextValid(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
        }
        return true;
    }
}
