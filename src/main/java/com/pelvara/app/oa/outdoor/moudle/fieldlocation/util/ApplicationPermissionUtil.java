/*
 * Checks that the hosting activity holds the fine and coarse location permissions and that the GPS
 * provider is enabled, and asks for whichever is missing. checkLocationAndGps requests at most one
 * missing permission per call and then returns false. Only when both permissions are granted does
 * it go on to checkGpsEnabled, which can show a guide dialog that opens the system location
 * settings. The dialog is built once per instance and kept in a field, and the static isGpsEnabled
 * runs the same GPS test with no UI.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.networkdisk.view.dialog.CustomDialog;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class ApplicationPermissionUtil {

    /**
     * Fixed at construction; used for system services, permission requests, dialog inflation and
     * launching the settings screen.
     */
    private Activity activity;
    /**
     * Built lazily on the first GPS prompt and reused, so repeated prompts show the same dialog
     * instead of stacking new ones.
     */
    private CustomDialog dialog;

    public ApplicationPermissionUtil(Activity activity) {
        this.activity = activity;
    }


    /**
     * 检查 GPS 是否开启
     */
    private boolean checkGpsEnabled(boolean isFinish) {
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers, so GPS missing from the list means it
        // is switched off.
        List<String> providers = manager.getProviders(true);
        // The first time GPS is found off, the app-wide hasRemindGps flag is set. This branch and
        // the next one both show the dialog when isFinish is true and both return false, so the
        // flag does not change this method's outcome.
        if (providers != null && !providers.contains(LocationManager.GPS_PROVIDER) &&
                !WbgApplicationLike.hasRemindGps) {
            WbgApplicationLike.hasRemindGps = true;
            // isFinish only decides whether the dialog appears; the return value is false either
            // way.
            if (isFinish) {
                showGpsDialog();
            }
            return false;
        } else if (providers != null && !providers.contains(LocationManager.GPS_PROVIDER) &&
                WbgApplicationLike.hasRemindGps) {
            if (isFinish) {
                showGpsDialog();
            }
            return false;
        } else if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        // Reached only when getProviders returns null.
        return false;
    }


    /**
     * Runs the same enabled-provider test as checkGpsEnabled but shows no dialog and leaves the
     * shared flag alone, so it can be called with any Context.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Activity.LOCATION_SERVICE);
        List<String> providers = manager.getProviders(true);
        if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    private void showGpsDialog() {
        // A dialog cannot be shown for an activity that is finishing, so the prompt is dropped.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_guide_open_gps, null);
            dialogView.findViewById(R.id.img_cancle).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialogView.findViewById(R.id.setting_btn).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    try {
                        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 0 is what the activity's result handler receives when the
                        // user returns from the location settings. A failure to launch is only
                        // printed, and the dialog is still dismissed.
                        activity.startActivityForResult(gpsIntent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // The dialog is shown before its view is set. It can then be cancelled with back but
            // not by a touch outside it.
            dialog = new CustomDialog(activity, R.style.FullScreenDialog, 0.7, 0.0);
            dialog.show();
            dialog.setCustomView(dialogView);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.show();
        }
    }

    /**
     * 检查应用是否具备定位的权限及 GPS 是否开启
     */
    public boolean checkLocationPermission() {
        // Passes true, so a disabled GPS also brings up the settings dialog.
        return checkLocationAndGps(true);
    }

    /**
     * Fine location is requested first with request code 10003, then coarse with 10004, and the
     * method returns false while either is missing; a true result therefore needs another call
     * after the user answers. Example: with fine granted and coarse denied, only the coarse
     * request is made and false is returned.
     */
    public boolean checkLocationAndGps(boolean isFinish) {
        if (!Utils.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            String[] permissionsNeeded = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            PermissionHintDialog.getInstance().requestPermissions(activity, "外勤需要获取定位权限", permissionsNeeded, 10003);
        } else if (!Utils.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            String[] permissionsNeeded = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            PermissionHintDialog.getInstance().requestPermissions(activity, "外勤需要获取定位权限", permissionsNeeded, 10004);
        } else {
            return checkGpsEnabled(isFinish);
        }
        return false;
    }

    /**
     * Checks both permissions without requesting anything or showing a dialog; it returns true
     * only when fine and coarse are both granted.
     */
    public boolean hasLocationPermission() {
        if (!Utils.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return false;
        } else if (!Utils.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return false;
        } else {
            return true;
        }
    }
}
