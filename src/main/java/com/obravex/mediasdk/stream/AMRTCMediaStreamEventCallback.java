package com.obravex.mediasdk.stream;

/**
 * Receives the state of a local stream and of its camera.
 */
public interface AMRTCMediaStreamEventCallback {
    enum CameraEvent {
        CameraOpened,
        CameraClosed,
        CameraError
    }

    void onMediaStreamChange(AMRTCMediaStream stream, AMRTCMediaStreamState state);

    void onCameraEvent(CameraEvent cameraEvent);
}
