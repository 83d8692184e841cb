package com.pelvara.app.oa.runtimepermission;

import android.os.Bundle;

/**
 * description: do What you want when the permission is granted.
 */

public interface OnPermissionGrantedListener {
    /**
     * resultCode is -1 (Activity.RESULT_OK); data is the caller's bundle or the result bundle.
     */
    void onGranted(int requestCode,int resultCode,Bundle data);
}
