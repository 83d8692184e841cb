/*
 * Models a camera as a video-input media device that also records which way it faces.
 */
package com.obravex.meeting.api.device

class AMSDKCameraDevice : AMSDKMediaDevice {
    val facing: AMSDKCameraDeviceFacing

    constructor(
        deviceId: String,
        deviceName: String,
        transportType: AMSDKMediaDeviceTransportType = AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BUILT_IN,
        facing: AMSDKCameraDeviceFacing = AMSDKCameraDeviceFacing.UNSPECIFIED
    ) : super(deviceId, deviceName, AMSDKMediaDeviceType.TYPE_VIDEO_INPUT, transportType) {
        // Transport defaults to built-in and facing to UNSPECIFIED when omitted.
        this.facing = facing
    }
}
