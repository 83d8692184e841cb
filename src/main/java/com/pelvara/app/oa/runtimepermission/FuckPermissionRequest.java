/*
 * Fluent builder that collects a permission set and the granted and denied listeners. request()
 * then either reports success at once or launches PermissionActivity to ask the user. The
 * listeners live on a PermissionResultReceiver created lazily by the first listener setter, and
 * that receiver is parcelled into the activity's intent so results come back through it.
 */
package com.pelvara.app.oa.runtimepermission;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FuckPermissionRequest {
    private Context context;
    private Set<String> permissions;
    private Bundle dataBundle;
    private int requestCode;
    /**
     * Created on a main-looper Handler so its result callbacks run on the main thread; it stays
     * null until a listener setter is called.
     */
    private PermissionResultReceiver resultReceiver;

    public static FuckPermissionRequest create(Context context) {
        return new FuckPermissionRequest(context);
    }

    public FuckPermissionRequest(Context context) {
        this.context = context;
    }

    public FuckPermissionRequest setDeniedListener(OnPermissionDeniedListener deniedListener) {
        if (resultReceiver == null) {
            resultReceiver = new PermissionResultReceiver(new Handler(Looper.getMainLooper()));
        }
        resultReceiver.setDeniedListener(deniedListener);
        return this;
    }

    public FuckPermissionRequest setGrantedListener(OnPermissionGrantedListener grantedListener) {
        if (resultReceiver == null) {
            resultReceiver = new PermissionResultReceiver(new Handler(Looper.getMainLooper()));
        }
        resultReceiver.setGrantedListener(grantedListener);
        return this;
    }

    public void request() {
        if (resultReceiver != null) {
            final OnPermissionGrantedListener listener = resultReceiver.getGrantedListener();
            // With nothing to ask, the granted listener fires directly with result code -1, the
            // value of Activity.RESULT_OK, and no activity starts. The denied listener is never
            // called on this path.
            if (CollectionUtils.size(permissions) <= 0) {
                if (listener != null) {
                    listener.onGranted(requestCode,-1,dataBundle);
                }
                return;
            }
            if (Utils.hasPermission(context, permissions.toArray(new String[0]))) {
                if (listener != null) {
                    listener.onGranted(requestCode,-1,dataBundle);
                }
            } else {
                PermissionActivity.startActivity(context, dataBundle, requestCode, resultReceiver, permissions.toArray(new String[0]));
            }

        } else {
            // With no listener set, no receiver is passed, and a null permission set becomes an
            // empty array.
            PermissionActivity.startActivity(context, dataBundle, requestCode, null, permissions == null ? new String[0] : permissions.toArray(new String[0]));
        }
    }

    public FuckPermissionRequest setPermissions(String... permissions) {
        // Each call replaces the earlier set, and duplicate names collapse in the HashSet.
        this.permissions = new HashSet<>();
        Collections.addAll(this.permissions, permissions);
        return this;
    }
}
