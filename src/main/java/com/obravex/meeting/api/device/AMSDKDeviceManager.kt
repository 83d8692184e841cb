/*
 * Declares the device control operations and hands out one shared implementation instance loaded
 * by class name. Callers get it via getManager, register change callbacks, then list devices,
 * route audio, switch cameras and toggle audio, camera and speaker.
 */
package com.obravex.meeting.api.device

import android.content.Context

abstract class AMSDKDeviceManager {

    companion object {
        @Volatile
        private var deviceManager: AMSDKDeviceManager? = null

        // The implementation class is created reflectively, only once
        @Synchronized
        @JvmStatic
        fun getManager(context: Context?): AMSDKDeviceManager {
            // Once set, later calls return at once; only the first call's context reaches the
            // constructor.
            if (deviceManager == null) {
                synchronized(AMSDKDeviceManager::class.java) {
                    if (deviceManager == null) {
                        // If the class or its Context constructor is absent this throws and the
                        // field stays null, so a later call retries.
                        deviceManager = Class.forName("com.obravex.meeting.impl.device.AMSDKDeviceManagerImpl")
                            .getConstructor(Context::class.java)
                            .newInstance(context) as AMSDKDeviceManager
                    }
                }
            }
            return deviceManager!!
        }
    }

    abstract fun addMediaDeviceChangeCallBack(callback: AMSDKMediaDeviceChangeCallback)

    abstract fun removeMediaDeviceChangeCallBack(callback: AMSDKMediaDeviceChangeCallback)

    abstract fun getExistDeviceList(): List<AMSDKMediaDevice>

    abstract fun changeAudioInputDevice(device: AMSDKMediaDevice)

    abstract fun changeAudioOutputDevice(device: AMSDKMediaDevice)

    abstract fun switchCamera()

    abstract fun switchCamera(facing: AMSDKCameraDeviceFacing)

    abstract fun enableAudio(enable: Boolean)

    abstract fun enableCamera(enable: Boolean)

    abstract fun enableSpeaker(enable: Boolean)

    abstract fun isSpeakerEnabled(): Boolean

    abstract fun startPlayPath(path: String)
}
