package com.obravex.meeting.api.device

/**
 * How a device is connected.
 */
enum class AMSDKMediaDeviceTransportType {
    TRANSPORT_TYPE_BUILT_IN,
    TRANSPORT_TYPE_USB,
    TRANSPORT_TYPE_BLUETOOTH
}
