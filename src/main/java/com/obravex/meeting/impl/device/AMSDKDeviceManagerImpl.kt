/*
 * Keeps a registry of cameras and audio outputs and passes camera, speaker and mute requests to
 * the meeting manager held in AMSDKInstanceHolder. When no meeting manager exists, it falls back
 * to the system AudioManager for the speaker state. Cameras are enumerated into mediaDevices on an
 * IO thread at construction and again on every USB attach or detach. audioDevices is rebuilt from
 * each audio-route report of the media engine, which reaches this class through
 * AudioManagerActionDelegate. Screen and USB broadcasts are observed only between
 * startAutoCameraStatusHandle and stopAutoCameraStatusHandle, and device changes reach registered
 * callbacks on the main thread.
 */
package com.obravex.meeting.impl.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.usb.UsbManager
import android.media.AudioManager
import android.os.Build
import android.util.AndroidException

import com.alibaba.fastjson.JSON
import com.obravex.mediasdk.device.AMRTCMediaDeviceManager
import com.obravex.mediasdk.rtc.AMRTCMediaFactory
import com.obravex.mediasdk.stream.audio.AMRTCAudioManager
import com.obravex.meeting.api.device.AMSDKAudioOutputDevice
import com.obravex.meeting.api.device.AMSDKAudioOutputDevicePort
import com.obravex.meeting.api.device.AMSDKCameraDevice
import com.obravex.meeting.api.device.AMSDKCameraDeviceFacing
import com.obravex.meeting.api.device.AMSDKDeviceManager
import com.obravex.meeting.api.device.AMSDKMediaDevice
import com.obravex.meeting.api.device.AMSDKMediaDeviceChangeCallback
import com.obravex.meeting.api.device.AMSDKMediaDeviceTransportType
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import com.obravex.meeting.impl.utils.AMSDKSchedulerUtils

import java.util.Collections
import java.util.HashMap

import org.webrtc.Logging

/**
 * context may be null; then appContext is null, and camera enumeration, the speaker fallback and
 * receiver registration all return early.
 */
class AMSDKDeviceManagerImpl(context: Context?) :
    AMSDKDeviceManager(), AMSDKProguardKeep {

    private val TAG: String = "AMSDKDeviceManager"

    /**
     * Cameras keyed by camera id string; on devices below Lollipop the key is the Camera index. It
     * is written by the IO job in init and by USB events on the main thread, hence the
     * synchronized wrapper.
     */
    private val mediaDevices: MutableMap<String, AMSDKMediaDevice> =
        Collections.synchronizedMap(HashMap<String, AMSDKMediaDevice>())

    /**
     * Audio outputs keyed by AudioDevice enum name; cleared and refilled on every
     * onAudioOutputChanged, so it reflects only the latest route report.
     */
    private val audioDevices: MutableMap<String, AMSDKMediaDevice> =
        Collections.synchronizedMap(HashMap<String, AMSDKMediaDevice>())

    /**
     * Stays null until getAudioEvents is first called; both switchCamera methods pass it to the
     * meeting manager as it is.
     */
    private var audioEventsDelegate: AudioManagerActionDelegate? = null

    private val appContext = context?.applicationContext

    private var changeListenerDelegate: DeviceChangeListenerDelegate = DeviceChangeListenerDelegate()

    init {
        // Enumeration runs off the caller's thread, so getExistDeviceList and switchCamera(facing)
        // see no cameras until this job has filled the map.
        AMSDKSchedulerUtils.scheduleOnIo {
            updateAllCameraDeviceName(appContext)
        }
    }

    override fun changeAudioInputDevice(device: AMSDKMediaDevice) {

    }

    override fun changeAudioOutputDevice(device: AMSDKMediaDevice) {

    }

    override fun switchCamera() {
        AMSDKLogger.logDebug(TAG, "switchCamera ")
        // Without a meeting manager there is nothing to switch and the request is dropped.
        val mgr = AMSDKInstanceHolder.meetingManager ?: return
        val current = mgr.getCurrentInputCameraIndex()
        // A negative index means no current camera is known, so the overload without an index lets
        // the manager choose the target.
        if (current < 0) {
            mgr.switchCamera(audioEventsDelegate)
            return
        }
        // Index 0 holds the default front camera and index 1 the default back camera, as the log
        // reads them. E.g. front=1, back=0, current=1 switches to 0; a current that is neither,
        // say 2, switches to front.
        val defaultConfig =
            AMRTCMediaDeviceManager.getDefaultCameraIndex()
        val front = defaultConfig.get(0)
        val back = defaultConfig.get(1)
        AMSDKLogger.logDebug(
            TAG,
            "change deviceName getDefaultCameraIndex " + front + ", " + back + "  current:" + current
        )
        if (current == front) {
            mgr.switchCamera(back, audioEventsDelegate)
        } else {
            mgr.switchCamera(front, audioEventsDelegate)
        }
    }

    override fun startPlayPath(filePath: String) {
        val mgr = AMSDKInstanceHolder.meetingManager ?: return
        mgr.startPlayAudio(filePath)
    }

    override fun switchCamera(facing: AMSDKCameraDeviceFacing) {
        // The first camera whose facing matches triggers a switch. deviceId must parse as an Int or
        // toInt throws.
        for (entry in mediaDevices) {
            val device = entry.value as? AMSDKCameraDevice
            val deviceFacing = device?.facing
            if (deviceFacing == facing) {
                val mgr = AMSDKInstanceHolder.meetingManager
                mgr?.switchCamera((device!!.deviceId).toInt(), audioEventsDelegate)
                return
            }
        }
    }

    override fun enableSpeaker(enable: Boolean) {
        val mgr = AMSDKInstanceHolder.meetingManager
        // Reported before the manager check, so the action is recorded even when only the platform
        // speakerphone is changed.
        AMSDKMonitor.reportAction(
            "conference",
            if (enable) "speakerUnmute" else "speakerMute",
            mapOf("level" to "info")
        )
        // No meeting: toggle the platform speakerphone directly; with a null context or no
        // AudioManager the request is silently dropped.
        if (mgr == null) {
            val audiMgr =
                appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
            audiMgr.isSpeakerphoneOn = enable
            return
        }
        if (enable) {
            mgr.changeAudioOutput(AMRTCAudioManager.AudioDevice.SPEAKER_PHONE)
        } else {
            // The null output is sent only while the speaker is on, so turning off an already-off
            // speaker changes nothing.
            if (isSpeakerEnabled()) {
                mgr.changeAudioOutput(null)
            }
        }
    }

    override fun isSpeakerEnabled(): Boolean {
        val mgr = AMSDKInstanceHolder.meetingManager
        if (mgr == null) {
            val audiMgr = appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            // With neither a meeting manager nor an AudioManager, the speaker is reported as
            // enabled.
            return audiMgr?.isSpeakerphoneOn ?: true
        }
        return mgr.isSpeakerEnabled()
    }

    override fun enableCamera(enable: Boolean) {
        val mgr = AMSDKInstanceHolder.meetingManager
        if (enable) {
            // The run block executes whenever the safe-call chain yields null, such as with no
            // manager or no publisher client; the log records whether a manager existed.
            mgr?.getPublisherClient()?.setAudioEnabled(true, null) ?: kotlin.run {
                AMSDKLogger.logDebug(TAG, "skip enableCamera, impl(" + (mgr != null) + ")")
            }
        } else {
            mgr?.getPublisherClient()?.setAudioEnabled(false, null) ?: kotlin.run {
                AMSDKLogger.logDebug(TAG, "skip enableCamera, impl(" + (mgr != null) + ")")
            }
        }
    }

    override fun enableAudio(enable: Boolean) {
        // No manager: mute and unmute requests are ignored.
        val mgr = AMSDKInstanceHolder.meetingManager ?: return
        if (enable) {
            mgr.unmuteAudio()
        } else {
            mgr.muteAudio()
        }
    }

    /**
     * Returns a new list, cameras first and then audio outputs; later map changes do not alter it.
     */
    override fun getExistDeviceList(): List<AMSDKMediaDevice> {
        val list = ArrayList<AMSDKMediaDevice>()
        list.addAll(mediaDevices.values)
        list.addAll(audioDevices.values)
        return list
    }

    override fun addMediaDeviceChangeCallBack(callback: AMSDKMediaDeviceChangeCallback) {
        // callbacks is a set, so registering the same callback twice keeps a single entry.
        changeListenerDelegate.callbacks.add(callback)
    }

    override fun removeMediaDeviceChangeCallBack(callback: AMSDKMediaDeviceChangeCallback) {
        changeListenerDelegate.callbacks.remove(callback)
    }

    // whether the camera was on when the screen went off, so it can be reopened on screen on
    private var lastCameraOpenedBeforeScreenOff = false

    /**
     * Forwards screen on and off broadcasts to the current manager on the main thread. isEnabled
     * lets unregister silence it even when unregisterReceiver throws.
     */
    internal class ScreenStatusReceiver : BroadcastReceiver() {
        private var isEnabled = true

        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            val action = intent.action ?: return
            AMSDKLogger.logDebug("ScreenStatusReceiver", "onReceiveAction:$action $isEnabled")
            if (!isEnabled) {
                return
            }
            // Any action other than SCREEN_ON counts as screen off, since the filter admits only
            // the two screen actions.
            AMSDKSchedulerUtils.scheduleOnMainThread {
                (AMSDKDeviceManager.getManager(context) as? AMSDKDeviceManagerImpl)
                    ?.onScreenStatusChange(action == Intent.ACTION_SCREEN_ON)
            }
        }

        companion object {
            fun register(context: Context?): ScreenStatusReceiver? {
                if (context == null) {
                    return null
                }
                val mScreenStatusReceiver = ScreenStatusReceiver()
                val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
                filter.addAction(Intent.ACTION_SCREEN_ON)
                // Registration errors are swallowed and the receiver is still returned; unregister
                // tolerates a receiver that was never registered.
                try {
                    context.registerReceiver(mScreenStatusReceiver, filter)
                } catch (ignore: Exception) {
                }
                mScreenStatusReceiver.isEnabled = true
                return mScreenStatusReceiver
            }

            fun unregister(context: Context?, mScreenStatusReceiver: ScreenStatusReceiver?) {
                if (mScreenStatusReceiver == null) {
                    return
                }
                // Cleared before unregistering so that a broadcast still being delivered is
                // ignored even if unregisterReceiver throws.
                mScreenStatusReceiver.isEnabled = false
                if (context != null) {
                    try {
                        context.unregisterReceiver(mScreenStatusReceiver)
                    } catch (ignore: Exception) {
                        //may be  did not registered
                    }
                }
            }
        }
    }

    private var usbDeviceChangeReceiver: USBBroadcastReceiver? = null
    private var screenStatusReceiver: ScreenStatusReceiver? = null

    /**
     * Earlier receivers are unregistered first so that repeated calls do not leave duplicate
     * registrations behind.
     */
    internal fun startAutoCameraStatusHandle() {
        ScreenStatusReceiver.unregister(appContext, screenStatusReceiver)
        USBBroadcastReceiver.unregister(appContext, usbDeviceChangeReceiver)
        usbDeviceChangeReceiver = USBBroadcastReceiver.register(appContext)
        screenStatusReceiver = ScreenStatusReceiver.register(appContext)
    }

    internal fun stopAutoCameraStatusHandle() {
        ScreenStatusReceiver.unregister(appContext, screenStatusReceiver)
        USBBroadcastReceiver.unregister(appContext, usbDeviceChangeReceiver)
        screenStatusReceiver = null
        usbDeviceChangeReceiver = null
    }

    /**
     * Lazily creates the single delegate that serves both as the engine's audio event listener and
     * as the switch callback passed to switchCamera.
     */
    internal fun getAudioEvents(): AMRTCAudioManager.AudioManagerEvents? {
        if (audioEventsDelegate == null) {
            audioEventsDelegate = AudioManagerActionDelegate()
        }
        return audioEventsDelegate
    }

    /**
     * Screen off records the camera state and turns the camera off. Screen on calls
     * enableCamera(true) only if the camera was open at screen off. E.g. camera open at off leads
     * to enableCamera(true) at on; camera closed at off but open at on leads the else branch to
     * call setAudioEnabled(true) on the publisher directly.
     */
    fun onScreenStatusChange(screenOn: Boolean) {
        val mgr = AMSDKInstanceHolder.meetingManager
        AMSDKLogger.logDebug(
            TAG,
            "onScreenStatusChange $screenOn $lastCameraOpenedBeforeScreenOff ${mgr?.isCameraOpen()}"
        )
        if (screenOn) {
            if (lastCameraOpenedBeforeScreenOff) {
                enableCamera(true)
            } else if (AMSDKInstanceHolder.meetingManager?.isCameraOpen() == true) {
                AMSDKInstanceHolder.meetingManager?.getPublisherClient()?.setAudioEnabled(
                    true,
                    null
                )
            }
        } else {
            // Read before enableCamera(false), so it captures the state from before this method
            // changed it.
            lastCameraOpenedBeforeScreenOff =
                AMSDKInstanceHolder.meetingManager?.isCameraOpen() ?: false
            enableCamera(false)
        }
    }

    // forwards media engine callbacks to the current device manager instance
    private class AudioManagerActionDelegate : AMRTCMediaFactory.SwitchDeviceCallBack,
        AMRTCAudioManager.AudioManagerEvents {
        override fun onDeviceSwitchCompleted(
            success: Boolean,
            currentCameraIndex: Int,
            msg: String?
        ) {
            AMSDKLogger.logDebug(
                "AMSDKDeviceManager",
                "onDeviceSwitchCompleted $success $currentCameraIndex, $msg"
            )
            // Looks the manager up on each callback instead of holding the outer instance; if the
            // result is not this implementation, the event is dropped.
            val mgr = AMSDKDeviceManager.getManager(null)
            val impl = mgr as? AMSDKDeviceManagerImpl
            impl?.onDeviceSwitchCompleted(success, currentCameraIndex, msg)
        }

        override fun onAudioDeviceChanged(
            selectedAudioDevice: AMRTCAudioManager.AudioDevice?,
            availableAudioDevices: Set<AMRTCAudioManager.AudioDevice>?
        ) {
            val mgr = AMSDKDeviceManager.getManager(null)
            val impl = mgr as? AMSDKDeviceManagerImpl
            impl?.onAudioOutputChanged(selectedAudioDevice, availableAudioDevices)
        }
    }

    private fun onDeviceSwitchCompleted(success: Boolean, index: Int, msg: String?) {
        // Failed switches and negative indexes are not reported.
        if (!success || index < 0) {
            return
        }
        // The index is matched against the camera key string, e.g. index 1 finds key "1"; an index
        // with no matching key drops the event.
        val targetDevice: AMSDKMediaDevice = mediaDevices.get(index.toString()) ?: return
        changeListenerDelegate.notifyVideoInputDeviceChanged(targetDevice)
    }

    private fun onAudioOutputChanged(
        selectedDevice: AMRTCAudioManager.AudioDevice?,
        outputDevices: Set<AMRTCAudioManager.AudioDevice>?
    ) {
        // Rebuilt from scratch, so outputs missing from the new set disappear; a null set leaves
        // the map empty.
        audioDevices.clear()
        AMSDKLogger.logDebug(TAG, "onAudioOutputChanged ${JSON.toJSONString(selectedDevice)}")
        if (null != outputDevices) {
            for (device in outputDevices) {
                // Every entry gets the id "-1"; entries differ only by enum name, which is also
                // the map key.
                audioDevices.put(
                    device.name, AMSDKAudioOutputDevice(
                        "-1",
                        device.name,
                        getAudioDeviceTransportType(device),
                        getAudioDevicePort(device)
                    )
                )
            }
        }
        // The selection is looked up in the rebuilt map; if it is null or absent from the set,
        // notifyAudioDeviceChanged gets null and returns without notifying.
        val targetDevice: AMSDKMediaDevice? =
            if (selectedDevice == null) null else audioDevices.get(selectedDevice.name)
        changeListenerDelegate.notifyAudioDeviceChanged(targetDevice)
    }

    /**
     * Every value other than the three listed, SPEAKER_PHONE among them, maps to the built-in
     * transport type.
     */
    private fun getAudioDeviceTransportType(device: AMRTCAudioManager.AudioDevice): AMSDKMediaDeviceTransportType {
        when (device) {
            AMRTCAudioManager.AudioDevice.BLUETOOTH -> return AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BLUETOOTH
            AMRTCAudioManager.AudioDevice.EARPIECE -> return AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BUILT_IN
            AMRTCAudioManager.AudioDevice.WIRED_HEADSET -> return AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_USB
            else -> return AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BUILT_IN
        }
    }


    /**
     * Only earpiece and speakerphone get a specific port; all other devices get UNSPECIFIED.
     */
    private fun getAudioDevicePort(device: AMRTCAudioManager.AudioDevice): AMSDKAudioOutputDevicePort = when (device) {
        AMRTCAudioManager.AudioDevice.EARPIECE -> AMSDKAudioOutputDevicePort.RECEIVER
        AMRTCAudioManager.AudioDevice.SPEAKER_PHONE -> AMSDKAudioOutputDevicePort.SPEAKER
        else -> AMSDKAudioOutputDevicePort.UNSPECIFIED
    }

    fun onUsbDeviceChanged(attached: Boolean) {
        // Attach and detach both trigger a full rescan of all cameras; the cameras that came or went
        // are reported to the callbacks.
        val before = HashMap(mediaDevices)
        updateAllCameraDeviceName(appContext)
        // Attach reports keys new since the snapshot, and detach reports keys that vanished. E.g.
        // before {0,1} and after {0,1,5}: attach reports 5. Before {0,1,5} and after {0,1}: detach
        // reports 5. Because the attached flag picks the direction, a camera lost during an attach
        // event is not reported.
        val changed = if (attached) mediaDevices.filterKeys { !before.containsKey(it) } else before.filterKeys { !mediaDevices.containsKey(it) }
        // Each changed camera is posted as its own main-thread task.
        changed.values.forEach { AMSDKSchedulerUtils.scheduleOnMainThread(MediaDeviceChangeForAdd(changeListenerDelegate, attached, it)) }
    }

    private fun updateAllCameraDeviceName(appContext: Context?) {
        // Cleared before the rescan, so a reader between clear and refill sees an empty or partial
        // map.
        mediaDevices.clear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cameraManager =
                appContext?.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return
            try {
                for (cameraId in cameraManager.cameraIdList) {
                    val characteristics = cameraManager.getCameraCharacteristics(cameraId)
                    val facing =
                        if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                            AMSDKCameraDeviceFacing.FACING_FRONT
                        } else {
                            AMSDKCameraDeviceFacing.FACING_BACK
                        }
                    mediaDevices.put(
                        cameraId,
                        AMSDKCameraDevice(
                            cameraId,
                            cameraId,
                            facing = facing
                        )
                    )
                }
            } catch (e: AndroidException) {
                // An access error stops the loop; cameras added before the failure stay in the
                // map.
                Logging.e("Camera2Enumerator", "Camera access exception: $e")
            }
        } else {
            // Legacy path: keys are the Camera indexes 0 to numberOfCameras-1 as strings.
            val numberOfCameras = Camera.getNumberOfCameras()
            for (index in 0 until numberOfCameras) {
                val cameraInfo = Camera.CameraInfo()
                Camera.getCameraInfo(index, cameraInfo)
                val deviceId: String = index.toString()
                val facing =
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        AMSDKCameraDeviceFacing.FACING_FRONT
                    } else {
                        AMSDKCameraDeviceFacing.FACING_BACK
                    }
                mediaDevices.put(
                    deviceId,
                    AMSDKCameraDevice(
                        deviceId,
                        deviceId,
                        facing = facing
                    )
                )
            }
        }
    }

    /**
     * Unlike ScreenStatusReceiver it has no enabled flag, so broadcasts are handled until
     * unregisterReceiver succeeds.
     */
    internal class USBBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            val action = intent.action ?: return
            if (action == UsbManager.ACTION_USB_DEVICE_ATTACHED) {
                AMSDKSchedulerUtils.scheduleOnMainThread {
                    (AMSDKDeviceManager.getManager(context) as? AMSDKDeviceManagerImpl)
                        ?.onUsbDeviceChanged(true)
                }
            } else if (action == UsbManager.ACTION_USB_DEVICE_DETACHED) {
                AMSDKSchedulerUtils.scheduleOnMainThread {
                    (AMSDKDeviceManager.getManager(context) as? AMSDKDeviceManagerImpl)
                        ?.onUsbDeviceChanged(false)
                }
            }
        }

        companion object {
            fun register(context: Context?): USBBroadcastReceiver? {
                if (context == null) {
                    return null
                }
                val usbDeviceChangeReceiver = USBBroadcastReceiver()
                val filter = IntentFilter()
                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
                try {
                    context.registerReceiver(usbDeviceChangeReceiver, filter)
                } catch (ignore: Exception) {
                }
                return usbDeviceChangeReceiver
            }

            fun unregister(context: Context?, mUsbReceiver: USBBroadcastReceiver?) {
                if (mUsbReceiver == null) {
                    return
                }
                if (context != null) {
                    try {
                        context.unregisterReceiver(mUsbReceiver)
                    } catch (ignore: Exception) {
                        //may be  did not registered
                    }
                }
            }
        }
    }

    /**
     * Inner so it can use the outer TAG. Callbacks are invoked from a copied list on the main
     * thread, so a callback may add or remove itself during delivery.
     */
    inner class DeviceChangeListenerDelegate {

        val callbacks = mutableSetOf<AMSDKMediaDeviceChangeCallback>()

        fun notifyAudioDeviceChanged(device: AMSDKMediaDevice?) {
            AMSDKLogger.logDebug(TAG, "onAudioDeviceChanged " + JSON.toJSONString(device))
            // Null means the selected route was not among the available outputs, so nothing is
            // dispatched.
            if (device == null) {
                return
            }
            AMSDKSchedulerUtils.scheduleOnMainThread {
                for (callback in callbacks.toList()) {
                    callback.onDeviceAdded(device)
                }
            }
        }

        fun notifyVideoInputDeviceChanged(device: AMSDKMediaDevice) {
            AMSDKLogger.logDebug(TAG, "onVideoInputDeviceChanged " + JSON.toJSONString(device))
            AMSDKSchedulerUtils.scheduleOnMainThread {
                for (callback in callbacks.toList()) {
                    callback.onDeviceRemoved(device)
                }
            }
        }

    }


}
