package com.pelvara.lib.sdk.utils;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for runtime permissions with a hint of why they are needed. The result arrives in the
 * activity's onRequestPermissionsResult under the given request code.
 */
public class PermissionHintDialog {

    private static final PermissionHintDialog instance = new PermissionHintDialog();

    public static PermissionHintDialog getInstance() {
        return instance;
    }

    /**
     * Shows the hint while the system asks for the permissions.
     */
    public void requestPermissions(Activity activity, String hint, String[] permissions, int requestCode) {
        App.showToast(hint);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
