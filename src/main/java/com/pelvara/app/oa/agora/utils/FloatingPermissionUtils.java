package com.pelvara.app.oa.agora.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

public class FloatingPermissionUtils {

    private static final String TAG = "FloatingPermissionUtils";

    /**
     * Check the user has the `Draw over apps` permission.
     * See {@link FloatingWindowManager#showFloatingWindow()} the example code to jump to Settings application for user to grant permission.
     *
     * @param context The application context
     * @return A flag specifies if the user has the permission
     */
    public static boolean hasOverlayPermission(final Context context) {
        // Below 6.0 the app-op is read; from 6.0 Settings.canDrawOverlays is called by reflection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // below Android 6.0

            return checkLegacyPermission(context);
        } else {
            // Android 6.0+

            return canDrawOverlaysReflective(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkAppOp(Context context, int ops) {
        boolean bypassEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsMgr = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<?> clazz = appOpsMgr.getClass();
                // checkOp is hidden, so it is looked up by reflection. Any failure leaves the
                // result false.
                Method method = clazz.getDeclaredMethod("checkOp", new Class[] { int.class,
                        int.class, String.class });
                // Binder.getCallingUid returns this app's own uid when no incoming binder call is
                // in progress.
                int value = (Integer) method
                        .invoke(appOpsMgr, new Object[] { ops, Binder.getCallingUid(),
                                context.getPackageName() });
                Log.d(TAG, "0 invoke " + value);
                // 0 is AppOpsManager.MODE_ALLOWED. Ignored, errored or default modes all count as
                // not granted.
                bypassEnabled = value == 0;
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

            return bypassEnabled;
        } else {
            Log.d(TAG, "Below API 19 cannot invoke!");
        }

        return false;
    }

    /**
     * Check for below Android 6.0
     *
     * @param context the application context
     * @return the permission status
     */
    private static boolean checkLegacyPermission(final Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            // not restricted below Android 4.4
            return true;
        } else {
            // 24 = OP_SYSTEM_ALERT_WINDOW
            return checkAppOp(context, 24);
        }
    }

    /**
     * Check for Android 6.0 or later by reflection
     *
     * @param context the application context
     * @return the permission status
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean canDrawOverlaysReflective(final Context context) {
        // The result starts as true, so a reflection failure reports the permission as granted.
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method canDrawOverlays = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        return result;
    }
}
