/*
 * An audio output whose device type is always TYPE_AUDIO_OUTPUT; port names the built-in output it
 * plays on.
 */
package com.obravex.meeting.api.device

class AMSDKAudioOutputDevice(
    deviceId: String,
    deviceName: String,
    transportType: AMSDKMediaDeviceTransportType,
    val port: AMSDKAudioOutputDevicePort
) : AMSDKMediaDevice(deviceId, deviceName, AMSDKMediaDeviceType.TYPE_AUDIO_OUTPUT, transportType)
