package com.pelvara.app.oa.runtimepermission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

/**
 * description: dispatches the permission request result to the granted or denied listener.
 */
@SuppressLint("ParcelCreator")
public class PermissionResultReceiver extends ResultReceiver {

    /**
     * When parcelled, this travels as a plain ResultReceiver, and send on the copy calls back into
     * this object; that is why the CREATOR lint check is suppressed.
     */
    private OnPermissionGrantedListener grantedListener;
    private OnPermissionDeniedListener deniedListener;

    /**
     * Create a new ResultReceive to receive results.  Your
     * {@link #onReceiveResult} method will be called from the thread running
     * <var>handler</var> if given, or from an arbitrary thread if null.
     *
     * @param handler
     */
    public PermissionResultReceiver(Handler handler) {
        // Callbacks run on this handler's thread; FuckPermissionRequest passes one on the main
        // looper.
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Only RESULT_OK is dispatched. The granted flag picks the listener, and a missing flag
        // counts as denied. Listeners get this result bundle, not the caller's data bundle.
        if (resultCode == Activity.RESULT_OK) {
            int requestCode = resultData.getInt("com_pelvara_oa_file_permission_request_code", 0);
            boolean granted = resultData.getBoolean("com_pelvara_oa_file_permission_result_granted", false);
            if (granted) {
                if (grantedListener != null) {
                    grantedListener.onGranted(requestCode,resultCode,resultData);
                }
            } else {
                if (deniedListener != null) {
                    deniedListener.onDenied(requestCode,resultCode,resultData);
                }
            }
        }
    }

    public OnPermissionGrantedListener getGrantedListener() {
        return grantedListener;
    }

    public void setDeniedListener(OnPermissionDeniedListener deniedListener) {
        this.deniedListener = deniedListener;
    }

    public void setGrantedListener(OnPermissionGrantedListener grantedListener) {
        this.grantedListener = grantedListener;
    }
}
