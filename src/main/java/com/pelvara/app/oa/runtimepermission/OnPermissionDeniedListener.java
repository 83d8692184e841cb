package com.pelvara.app.oa.runtimepermission;

import android.os.Bundle;

/**
 * description: do what you want when the permission is denied
 */

public interface OnPermissionDeniedListener {
    /**
     * resultCode arrives as Activity.RESULT_OK; this call itself signals denial.
     */
    void onDenied(int requestCode, int resultCode, Bundle data);
}
