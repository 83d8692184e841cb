package com.obravex.mediasdk.device;

import android.hardware.Camera;

/**
 * Camera lookups of the media SDK.
 */
public class AMRTCMediaDeviceManager {

    /**
     * The index of the first front camera and of the first back camera, in that order; -1 for a
     * facing the device lacks.
     */
    public static int[] getDefaultCameraIndex() {
        int[] result = {-1, -1};
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && result[0] < 0) {
                result[0] = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && result[1] < 0) {
                result[1] = i;
            }
        }
        return result;
    }
}
