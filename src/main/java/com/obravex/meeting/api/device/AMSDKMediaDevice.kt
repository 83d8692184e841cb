package com.obravex.meeting.api.device

/**
 * A camera or audio output of the device, as listed by AMSDKDeviceManager.
 */
open class AMSDKMediaDevice(
    val deviceId: String,
    val deviceName: String,
    val type: AMSDKMediaDeviceType,
    val transportType: AMSDKMediaDeviceTransportType
)
