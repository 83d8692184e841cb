/*
 * Runs a runtime permission request for a caller that may not be an Activity. The static starters
 * pack the caller's request code, permission names, optional data bundle and optional
 * ResultReceiver into intent extras. onCreate reads them back, asks the system only for
 * permissions not already granted, and reports the outcome before finishing. Each outcome goes out
 * as a local broadcast, read by PermissionRequestResultReceiver, and through the ResultReceiver if
 * one was sent. The extra key strings are shared with those receivers, so a key changed on one
 * side must change on all.
 */
package com.pelvara.app.oa.runtimepermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.ResultReceiver;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PermissionActivity extends BaseActivity {

    private Set<String> permissions;
    private Bundle dataBundle;
    private int requestCode;
    private ResultReceiver resultReceiver;
    /**
     * Code passed to ActivityCompat for the system request. The caller's own requestCode travels
     * separately in the extras and is echoed back in the results.
     */
    public static final int REQUEST_CODE_PERMISSION = 101;


    public static void startActivity(Context context, int requestCode, String... permissions) {
        startActivity(context, requestCode, null, permissions);
    }

    /**
     * @param requestCode 请求权限的唯一识别码
     * @param permissions 动态申请的权限
     */
    public static void startActivity(Context context, int requestCode, PermissionResultReceiver resultReceiver, String... permissions) {
        Intent intent = new Intent(context, PermissionActivity.class);
        // NEW_TASK is needed because the context may be an Application or Service rather than an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com_pelvara_oa_file_permission_request_code", requestCode);
        intent.putExtra("com_pelvara_oa_file_activity_PermissionActivity_permissions", permissions);
        // The receiver is Parcelable, so it crosses to the new activity inside the intent. Null is
        // allowed and means there is no direct callback.
        intent.putExtra("com_pelvara_oa_file_permission_result_receiver", resultReceiver);
        context.startActivity(intent);
    }


    public static void startActivity(Context context, Bundle extras, int requestCode, String... permissions) {
        startActivity(context, extras, requestCode, null, permissions);
    }

    public static void startActivity(Context context, Bundle dataBundle, int requestCode, PermissionResultReceiver resultReceiver, String... permissions) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com_pelvara_oa_file_permission_request_code", requestCode);
        intent.putExtra("com_pelvara_oa_file_activity_PermissionActivity_permissions", permissions);
        intent.putExtra("com_pelvara_oa_file_activity_PermissionActivity_data_bundle", dataBundle);
        intent.putExtra("com_pelvara_oa_file_permission_result_receiver", resultReceiver);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // parseIntent must run first, because requestMissingPermissions reads the permissions
        // field that it fills.
        parseIntent(intent);
        requestMissingPermissions();
    }

    private void parseIntent(Intent intent) {
        if (intent == null) return;
        // A missing permissions extra is treated as nothing to ask. Success is reported at once,
        // with no request code in the broadcast, so readers see their default of 0, and the
        // activity finishes.
        if (!intent.hasExtra("com_pelvara_oa_file_activity_PermissionActivity_permissions")) {
            Intent intentResult = new Intent("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_action");
            intentResult.putExtra("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_result", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentResult);
            resultReceiver = (ResultReceiver) intent.getParcelableExtra("com_pelvara_oa_file_permission_result_receiver");
            if (resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("com_pelvara_oa_file_permission_request_code", intent.getIntExtra("com_pelvara_oa_file_permission_request_code", 0));
                bundle.putBoolean("com_pelvara_oa_file_permission_result_granted", true);
                resultReceiver.send(Activity.RESULT_OK, bundle);
            }
            finish();
        } else {
            permissions = new HashSet<>();
            requestCode = intent.getIntExtra("com_pelvara_oa_file_permission_request_code", 0);
            dataBundle = intent.getBundleExtra("com_pelvara_oa_file_activity_PermissionActivity_data_bundle");
            // An absent data bundle is replaced by an empty one, so sendResult never broadcasts a
            // null bundle.
            if (dataBundle == null) {
                dataBundle = new Bundle();
            }
            // Copied into a set so that a repeated name is asked only once.
            Collections.addAll(permissions, intent.getStringArrayExtra("com_pelvara_oa_file_activity_PermissionActivity_permissions"));
            resultReceiver = intent.getParcelableExtra("com_pelvara_oa_file_permission_result_receiver");
        }

    }

    private void requestMissingPermissions() {
        // Only missing permissions are asked for. If CAMERA is held and a second permission is
        // not, the dialog shows only the second; if all are held, success is sent without a
        // dialog.
        Set<String> ungrantedPermissions = filterUngrantedPermissions(permissions);
        if (CollectionUtils.isEmpty(ungrantedPermissions)) {
            sendResult(true);
            finish();
        } else {
            String[] permissions = ungrantedPermissions.toArray(new String[0]);
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * 通过ContextCompat
     *
     * @param permissions
     * @return 未授权的权限
     */
    private Set<String> filterUngrantedPermissions(@NonNull Set<String> permissions) {
        // If a permission check throws, the exception is logged and the names gathered before it
        // are returned, so later names go unchecked.
        Set<String> s = new HashSet<>(permissions.size());
        try {
            for (String perm : permissions) {
                int status = ContextCompat.checkSelfPermission(this, perm);
                if (status != PackageManager.PERMISSION_GRANTED) {
                    s.add(perm);
                }
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
        return s;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 101 is REQUEST_CODE_PERMISSION. Every grant result must be granted for success, and an
        // empty array, as when the request is interrupted, counts as denied.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION: {
                if (allGranted(grantResults)) {
                    //授予权限
                    sendResult(true);
                } else {
                    //权限被拒绝
                    sendResult(false);
                }
                break;
            }
        }
        // Finishes for any request code, so the activity does not stay open after a system result.
        finish();
    }

    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) return false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * The result goes out on two channels. The local broadcast carries the grant flag, the
     * caller's request code and the data bundle; the ResultReceiver bundle carries only the
     * request code and the grant flag.
     */
    private void sendResult(boolean result) {
        Intent intent = new Intent("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_action");
        intent.putExtra("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_result", result);
        intent.putExtra("com_pelvara_oa_file_permission_request_code", requestCode);
        intent.putExtra("com_pelvara_oa_file_activity_PermissionActivity_data_bundle", dataBundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("com_pelvara_oa_file_permission_request_code", requestCode);
            bundle.putBoolean("com_pelvara_oa_file_permission_result_granted", result);
            // The result code is always RESULT_OK and the outcome sits in the granted flag;
            // PermissionResultReceiver ignores any other result code.
            resultReceiver.send(Activity.RESULT_OK, bundle);
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Both animations are replaced by 0, so any transition requested through this method is
        // suppressed.
        super.overridePendingTransition(0, 0);
    }
}
