/*
 * Receives notifications when media devices are added, removed or change state.
 */
package com.obravex.meeting.api.device

interface AMSDKMediaDeviceChangeCallback {
    fun onDeviceAdded(device: AMSDKMediaDevice)
    fun onDeviceStateChanged(added: Boolean, device: AMSDKMediaDevice)
    fun onDeviceRemoved(device: AMSDKMediaDevice)
}
