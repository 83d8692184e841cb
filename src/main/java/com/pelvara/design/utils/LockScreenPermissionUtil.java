/*
 * Answers whether the app may start or show screens over the lock screen, and opens the system
 * settings screens for related permissions. hasLockScreenPermission picks one check by
 * Build.MANUFACTURER: a reflective vendor AppOps call, two AppOps op checks made through
 * reflection, a query of a vendor permission content provider, or the overlay permission. Any
 * other device counts as granted. The request methods start settings activities for result with
 * request codes 1880, 1881 and 1882, which the calling Activity gets back in onActivityResult.
 */
package com.pelvara.design.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.lang.reflect.Method;

public class LockScreenPermissionUtil {

    /**
     * 小米手机是否允许锁屏时启动
     */
    private static final int LOCK_SCREEN_BACKGROUND_CODE = 10020;
    /**
     * 小米手机是否允许锁屏时打开界面
     */
    private static final int SHOW_ON_LOCKSCREEN_CODE = 10021;
    /**
     * 华为手机锁屏时唤醒权限
     */
    private static final int LOCK_SCREEN_HW_CODE = 100000;



    public static boolean isBackgroundStartAllowed(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class clazz = ops.getClass();
            // checkOpNoThrow with an int op code is found by reflection; if the lookup or the call
            // throws, the error is printed and the method returns true, treating the op as
            // allowed.
            Method method = clazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            return AppOpsManager.MODE_ALLOWED == (int) method.invoke(ops, LOCK_SCREEN_BACKGROUND_CODE, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public static boolean isLockScreenShowAllowed(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class clazz = ops.getClass();
            Method method = clazz.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            // Same lookup as isBackgroundStartAllowed, with the show-on-lock-screen op code and
            // the same true fallback.
            return AppOpsManager.MODE_ALLOWED == (int) method.invoke(ops, SHOW_ON_LOCKSCREEN_CODE, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private static boolean checkHuaweiPermission(Context context) {
        int result = 0;
        try {
            // Loads a manufacturer class and creates an instance by reflection; unlike the two
            // AppOps checks above, any failure here returns false.
            Class<?> clazz = Class.forName("com.huawei.android.app.AppOpsManagerEx");
            Method method = clazz.getDeclaredMethod("checkHwOpNoThrow", AppOpsManager.class, Integer.TYPE, Integer.TYPE, String.class);
            // Passes Binder.getCallingUid() where the other AppOps checks pass Process.myUid().
            result = (int) method.invoke(clazz.newInstance(), context.getSystemService(Context.APP_OPS_SERVICE), LOCK_SCREEN_HW_CODE, Binder.getCallingUid(), context.getPackageName());

            PelvaraLog.debug("LockScreenPermissionUtil", "LockScreenPermissionUtil checkHwPermission result: " + (result == AppOpsManager.MODE_ALLOWED));
        } catch (Exception e) {
            return false;
        }
        return result == AppOpsManager.MODE_ALLOWED;
    }

    private static boolean isManufacturer(String manufacturer) {
        // Case-insensitive exact match against Build.MANUFACTURER.
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static boolean isVivoPermissionGranted(Context context) {
        int backgroundActState = getBackgroundActivityState(context);
        int canBackgroundStart = getLockScreenControlState(context);
        // Both provider states must be 0; queryCurrentState returns 1 on missing data or on error,
        // so a device without the provider reports not granted.
        return backgroundActState == 0 && canBackgroundStart == 0;
    }

    private static boolean isXiaomiPermissionGranted(Context context) {
        return isLockScreenShowAllowed(context) && isBackgroundStartAllowed(context);
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        boolean isIgnoring = true;
        // Below API 23 the check is skipped and the result stays true; a missing PowerManager
        // gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            } else {
                isIgnoring = false;
            }

        }
        return isIgnoring;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void requestIgnoreBatteryOptimizations(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        Uri data = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(data);
        activity.startActivityForResult(intent, 1881);
    }

    public static void openAppDetailsSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 1882);
    }

    public static boolean hasLockScreenPermission(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Branches are tried in order and the first manufacturer match decides; the isOppo()
        // branch applies only from API 23, and a device from that manufacturer below API 23, or
        // from any other manufacturer, gets true.
        if (isHuawei()) {
            return checkHuaweiPermission(applicationContext);
        } else if (isXiaomi()) {
            return isXiaomiPermissionGranted(applicationContext);
        } else if (isVivo()) {
            return isVivoPermissionGranted(applicationContext);
        } else if (isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(applicationContext);
        } else {
            return true;
        }
    }

    public static boolean hasOverlayPermission(Context context) {
        Context appContext = context.getApplicationContext();
        // Settings.canDrawOverlays exists from API 23; earlier versions report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(appContext);
        } else {
            return true;
        }
    }

    public static boolean isHuawei() {
        return isManufacturer("huawei");
    }

    public static boolean isOppo() {
        return isManufacturer("oppo");
    }

    public static boolean isVivo() {
        return isManufacturer("vivo");
    }

    public static boolean isXiaomi() {
        return isManufacturer("xiaomi");
    }

    public static void requestOverlayPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 1880);
    }


    /**
     * Reads the control_locked_screen_action table through queryCurrentState.
     */
    public static int getLockScreenControlState(Context context) {
        return queryCurrentState(context, "control_locked_screen_action");
    }

    /**
     * 获取START_BG_ACTIVITY_ACTION状态
     *
     * @param context Context
     * @return State
     * 0 通过
     * 1 拒绝
     */
    public static int getBackgroundActivityState(Context context) {
        return queryCurrentState(context, "start_bg_activity");
    }

    /**
     * Queries the vendor permission provider table for this package and returns its currentstate
     * column. It returns 1 when the provider, the row or the column is missing, or when any
     * Throwable occurs.
     */
    private static int queryCurrentState(Context context, String table) {
        String packageName = context.getPackageName();
        // The table name becomes the last path segment of the provider URI, so each getter reads
        // its own table with the same query.
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/" + table);
        String[] args = {packageName};
        Cursor cursor = null;
        try {
            // Filters by the pkgname column bound to this app's package name; only the first
            // matching row is read.
            cursor = context.getContentResolver().query(uri, null, "pkgname = ?", args, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int currentState = cursor.getInt(cursor.getColumnIndex("currentstate"));
                    // The cursor is closed before each return in this block, and in the catch if
                    // it is still open.
                    cursor.close();
                    return currentState;
                }
                cursor.close();
                return 1;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 1;
    }
}
