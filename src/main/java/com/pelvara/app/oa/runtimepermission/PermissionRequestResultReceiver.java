/*
 * Turns the local broadcast sent by PermissionActivity into a call to one of two callbacks on the
 * listener given at construction, passing along the caller's request code and data bundle.
 */
package com.pelvara.app.oa.runtimepermission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * description: 广播处理请求权限的结果
 */

public class PermissionRequestResultReceiver extends BroadcastReceiver {

    private OnPermissionRequestResult listener;

    public PermissionRequestResultReceiver(OnPermissionRequestResult listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Missing extras default to false and 0. The data bundle may be null, as in the broadcast
        // PermissionActivity sends when no permissions extra was given.
        boolean result = intent.getBooleanExtra("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_result", false);
        int requestCode = intent.getIntExtra("com_pelvara_oa_file_permission_request_code", 0);
        Bundle dataBundle = intent.getBundleExtra("com_pelvara_oa_file_activity_PermissionActivity_data_bundle");
        // Only the expected action with a true result counts as granted; any other action or a
        // false result reaches onDenied. The listener is used without a null check, so one must be
        // supplied.
        if (TextUtils.equals(action, "com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_action") && result) {
            listener.onGranted(requestCode, dataBundle);
        } else {
            listener.onDenied(requestCode, dataBundle);
        }
    }

    public interface OnPermissionRequestResult {
        void onGranted(int requestCode, Bundle data);

        void onDenied(int requestCode, Bundle data);
    }
}
