/*
 * Main-thread task built by onUsbDeviceChanged that reports one camera as added (isAdd true) or
 * removed to every registered callback.
 */
package com.obravex.meeting.impl.device

import com.obravex.meeting.api.device.AMSDKMediaDevice

class MediaDeviceChangeForAdd(val delegate: AMSDKDeviceManagerImpl.DeviceChangeListenerDelegate, val isAdd:Boolean, val mediaDevice: AMSDKMediaDevice) :
    () -> Unit {
    override fun invoke() {
        delegate.callbacks.forEach {
            it.onDeviceStateChanged(isAdd, mediaDevice)
        }
    }
}
