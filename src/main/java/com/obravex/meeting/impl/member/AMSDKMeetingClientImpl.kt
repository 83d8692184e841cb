/*
 * Holds the state of one meeting participant and answers the meeting API's queries from it. A
 * participant is either a user with a device list or a bare media stream for MCU or screen share.
 * Device messages enter through setDeviceMsg, which dispatches on msgType to helpers that change
 * the user's device list in place. Getters such as isPinned, isAudioEnabled, isLocal and
 * isStreamReady derive their answers from that list, or from whether a stream is set for MCU and
 * screen-share clients. Canvas and stream are kept paired, so setMediaStream replays a remembered
 * canvas. Actions go to the global meetingManager with callbacks wrapped for main-thread delivery.
 */
package com.obravex.meeting.impl.member

import android.text.TextUtils
import com.obravex.mediasdk.render.AMRTCRenderView
import com.obravex.mediasdk.stream.AMRTCMediaStream
import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.api.AMSDKNetworkQuality
import com.obravex.meeting.api.AMSDKNetworkStatus
import com.obravex.meeting.api.member.AMSDKClientType
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.render.AMSDKVideoCanvas
import com.obravex.meeting.impl.AMSDKMemberType
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.utils.AMSDKActionMainThreadCallBack
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKSchedulerUtils

/**
 * The primary constructor is private, so instances come from the two secondary constructors, one
 * per kind of participant. mcu and screenShare pick the branch many getters take, and
 * setAudioEnabled(Boolean) can still change screenShare.
 */
internal class AMSDKMeetingClientImpl private constructor(
    private var user: AMSDKUser?,
    private val publisher: Boolean,
    private val mcu: Boolean,
    private var screenShare: Boolean
) : AMSDKInternalMeetingClient {
    /**
     * Reported by isHandRaised and written by setVideoEnabled(Boolean); close and every msgType 1
     * message reset it to false.
     */
    private var ringing = false

    private var mediaStream: AMRTCMediaStream? = null
    /**
     * Read by isMuted and written by setStreamReady.
     */
    private var mediaPaused = false
    private var userTag: Any? = null
    private var talking = false
    /**
     * Join time in epoch milliseconds; 0 means no device is currently counted as joined.
     */
    private var deviceAddedTime: Long = 0
    /**
     * Stays true from setVideoCanvas until removeRenderView, so setMediaStream knows whether to
     * replay the canvas on a new stream.
     */
    private var canvasAttached = false
    private var canvas: AMSDKVideoCanvas? = null
    private var uuid: String? = null
    private val logTag = "AMSDKMeetingClient"
    /**
     * While false, isAudioEnabled returns false whatever the devices report.
     */
    private var videoEnabled = true
    private var networkStatus = AMSDKNetworkStatus.NORMAL
    private var networkQuality: AMSDKNetworkQuality = AMSDKMeetingClient.defaultNetworkQuality()

    /**
     * User-based client, never MCU or screen share; a null user leaves uuid null.
     */
    constructor(user: AMSDKUser?, publisher: Boolean) : this(user, publisher, false, false) {
        this.uuid = user?.uuid
    }

    /**
     * Stream-based client with no user, so user-derived getters return their defaults until
     * setUser is called.
     */
    constructor(
        mediaStream: AMRTCMediaStream?,
        publisher: Boolean,
        mcu: Boolean,
        screenShare: Boolean
    ) : this(null as AMSDKUser?, publisher, mcu, screenShare) {
        // Runs before uuid is assigned, so this call's debug log shows uuid as null.
        setMediaStream(mediaStream)
        this.uuid = mediaStream?.streamId
    }

    override fun getDisplayName(): String {
        // Empty string when neither constructor supplied an id.
        return uuid ?: ""
    }

    override fun getAvatarUrl(): String? {
        return user?.alias
    }

    override fun isScreenSharing(): Boolean {
        // Returns the publisher flag, which setAudioEnabled(Boolean, callback) uses to decide
        // whether to also call setScreenShareEnabled.
        return publisher
    }

    override fun setUser(user: AMSDKUser) {
        this.user = user
    }

    override fun getMediaStream(): AMRTCMediaStream? {
        return mediaStream
    }

    /**
     * The previous stream is not stopped here; only the remembered canvas is replayed on the new
     * one.
     */
    override fun setMediaStream(mediaStream: AMRTCMediaStream?) {

        AMSDKLogger.logDebug(
            logTag, "user(" + uuid + " " + getClientId()
                    + ", " + hashCode() + ") setMediaStream null(" + (mediaStream == null) + ") lastStream null(" + (this.mediaStream == null) + ")"
        )


        this.mediaStream = mediaStream
        // Re-attaching lets a stream that arrives after the canvas, or replaces an earlier stream,
        // render into the same view; a null stream makes the replay a no-op.
        if (canvasAttached) {
            setVideoCanvas(canvas)
        }
    }

    override fun getUser(): AMSDKUser? {
        return user
    }

    /**
     * mcu takes precedence over screenShare, which takes precedence over the user's member type; a
     * null user yields TYPE_USER.
     */
    override fun getClientType(): AMSDKClientType {
        if (mcu) {
            return AMSDKClientType.TYPE_MCU
        }

        if (screenShare) {
            return AMSDKClientType.TYPE_SCREEN_SHARE
        }

        return if (user?.memberType == AMSDKMemberType.MEMBER_MEETING_ROOM) {
            AMSDKClientType.TYPE_MEETING_ROOM
        } else {
            AMSDKClientType.TYPE_USER
        }

    }

    override fun setOnline(online: Boolean) {
        this.talking = online
    }

    override fun isSpeaking(): Boolean {
        return talking
    }

    override fun isHandRaised(): Boolean {
        return ringing
    }

    override fun setVideoEnabled(enabled: Boolean) {
        this.ringing = enabled
    }

    /**
     * MCU and screen-share clients count when a stream exists; user clients count when at least
     * one device is listed, and a null user gives false.
     */
    override fun isPinned(): Boolean {
        if (mcu || screenShare) {
            return mediaStream != null
        } else {
            return (user?.deviceList?.size ?: 0) > 0
        }
    }

    override fun isAudioEnabled(): Boolean {
        if (!videoEnabled) {
            return false
        }
        // Parsed as supported && (list check ?: true). Example: two devices with vmute true and
        // false, video supported, gives true. An empty list gives false, a null user or list gives
        // true, and a null meetingManager gives false.
        return if (screenShare || mcu) {
            mediaStream != null
        } else {
            // video is on when supported and at least one device is not video-muted
            AMSDKInstanceHolder.meetingManager?.isSupportVideo() == true && user?.deviceList?.any { !it.vmute } ?: true
        }
    }

    override fun isSubscribed(): Boolean {
        // A null user or device list returns false from the function through the elvis. Otherwise
        // it needs some unmuted device and some talking device, which need not be the same one.
        return isLocal() &&
                user?.deviceList?.any { it.isTalking } ?: return false
    }

    override fun isLocal(): Boolean {
        // True when any device is unmuted; a null user or list gives true, an empty list gives
        // false.
        return user?.deviceList?.any { !it.mute } ?: true
    }



    /**
     * MCU, screen-share and publisher clients are ready once a stream is set; other clients are
     * ready when any device has streamReady, and a null user falls to false.
     */
    fun isStreamReady(): Boolean {
        return (if (screenShare || mcu || publisher) {
            AMSDKLogger.logDebug(logTag, "check " + getClientId() + " isStream ready by mediaStream: null(" + (mediaStream == null) + ")")
            mediaStream != null

        } else {
            AMSDKLogger.logDebug(logTag, "check " + getClientId() + " isStream ready by deviceList:" + (user?.deviceList?.size ?: 0))
            user?.deviceList?.any { it.streamReady }
        }) ?: false
    }

    override fun getJoinTime(): Long {
        return deviceAddedTime
    }

    override fun getUuid(): String {
        // Returns the user's roomType, "normal" when there is no user or roomType is null.
        return user?.roomType ?: "normal"
    }

    override fun getNetworkStatus(): AMSDKNetworkStatus {
        // While isPinned is false this always reports DISCONNECT, whatever the last network
        // message stored.
        return if (isPinned()) networkStatus else AMSDKNetworkStatus.DISCONNECT
    }

    /**
     * Changing screenShare moves getClientType, isPinned, isAudioEnabled and isStreamReady onto
     * the other branch.
     */
    override fun setAudioEnabled(audioEnabled: Boolean) {
        screenShare = audioEnabled
    }

    override fun isMuted(): Boolean {
        return mediaPaused
    }

    override fun setStreamReady(streamReady: Boolean) {
        mediaPaused = streamReady
    }

    /**
     * videoEnabled is stored before the manager is told, so isAudioEnabled reflects it at once.
     * Publisher clients pass the inverted flag to setScreenShareEnabled, which hands the callback
     * to muteVideo; other clients post success to the main thread without waiting for the manager.
     */
    override fun setAudioEnabled(audioEnabled: Boolean, actionCallback: AMSDKActionCallBack?) {
        AMSDKLogger.logDebug(logTag, "action enableVideo " + getAvatarUrl() + "  " + audioEnabled)
        videoEnabled = audioEnabled
        AMSDKInstanceHolder.meetingManager?.enableVideo(getDisplayName(), audioEnabled)
        if (isScreenSharing()) {
            setScreenShareEnabled(!audioEnabled, actionCallback)
        } else {
            AMSDKSchedulerUtils.scheduleOnMainThread({
                actionCallback?.onSuccess()
            })
        }
    }

    override fun setVideoEnabled(audioEnabled: Boolean, callback: AMSDKActionCallBack?) {
        AMSDKLogger.logDebug(logTag, "action muteAudio " + getAvatarUrl() + "  " + audioEnabled)
        AMSDKInstanceHolder.meetingManager?.muteAudio(this, audioEnabled, getMainThreadCallBack(callback))
    }

    override fun setScreenShareEnabled(switchOn: Boolean, callback: AMSDKActionCallBack?) {
        AMSDKLogger.logDebug(logTag, "action muteVideo " + getAvatarUrl() + "  " + switchOn)
        AMSDKInstanceHolder.meetingManager?.muteVideo(this, switchOn, getMainThreadCallBack(callback))
    }

    override fun requestStop(callback: AMSDKActionCallBack?) {
        AMSDKInstanceHolder.meetingManager?.hangUp(this, getMainThreadCallBack(callback))
    }

    /**
     * A non-null callback is wrapped so its results arrive on the main thread; null passes through
     * unchanged.
     */
    private fun getMainThreadCallBack(callBack: AMSDKActionCallBack?): AMSDKActionCallBack? {
        return if (callBack != null) AMSDKActionMainThreadCallBack(callBack) else callBack
    }

    /**
     * A null canvas is ignored and leaves any current canvas attached. The canvas is remembered
     * even with no stream yet, so a later setMediaStream plays into it, and it must be an
     * AMRTCRenderView or the cast throws.
     */
    override fun setVideoCanvas(canvas: AMSDKVideoCanvas?) {
        AMSDKLogger.logDebug(logTag, "addRenderView " + getClientId() + " canvas:" + (canvas != null) + "  released:" + canvas?.isReleased + " mediaStream:" + (mediaStream != null))

        if (canvas == null) return

        canvasAttached = true
        this.canvas = canvas
        mediaStream?.playWithView(canvas as AMRTCRenderView?)
    }

    /**
     * With no remembered canvas this does nothing and canvasAttached keeps its value.
     */
    private fun removeRenderView() {
        AMSDKLogger.logDebug(logTag, "AMRTCMediaStream removeRenderView")
        canvas?.let {
            mediaStream?.stopPlayWithView(it as AMRTCRenderView?)
            canvas = null
            canvasAttached = false
        }
    }

    /**
     * Only the remembered canvas clears the attachment state; any other canvas is just stopped on
     * the current stream, and the remembered one is still replayed on the next setMediaStream.
     */
    override fun removeVideoCanvas(canvas: AMSDKVideoCanvas?) {
        if (canvas == this.canvas) {
            removeRenderView()
        } else {
            canvas?.let { mediaStream?.stopPlayWithView(it as AMRTCRenderView?) }
        }
    }

    /**
     * Stops every view on the stream but keeps both the stream and canvas references.
     */
    override fun destroy() {
        mediaStream?.stopAllPlayView()
    }

    /**
     * Keys map to user fields, several under other names, such as "userId" reading alias. An
     * unknown key, or a known key whose value is null or empty, falls back to
     * user.getAttribute(key); "roomType" with no user gives "normal", so it never falls back.
     */
    override fun getProperty(key: String): String? {
        val result: String? = when (key) {
            "userId" -> user?.let { it.alias }
            "deptName" -> {
                user?.email
            }
            "deptNameSplit" -> user?.department
            "screenCode" -> user?.organization
            "deviceType" -> deviceTypeName
            "avatarUrl" -> user?.avatar
            "jobDesc" -> {
                user?.let { it.getAttribute("jobDesc") }
            }
            "memberType" -> {
                (user?.memberType ?: AMSDKMemberType.MEMBER_INNER).innerCode.toString()
            }
            "roomId" -> user?.roomId
            "roomType" -> user?.roomType ?: "normal"
            "extensionPhone" -> user?.extensionPhone
            "cellPhone" -> user?.cellPhone
            "streamUuid" -> {
                mediaStream?.streamId
            }
            else -> null
        }
        // fall back to the user's own attributes
        return if (TextUtils.isEmpty(result)) {
            user?.getAttribute(key)
        } else result
    }

    override fun setUserData(userData: Any?) {
        this.userTag = userData
    }

    override fun getUserData(): Any? {
        return userTag
    }

    /**
     * msgType codes: 0 add, 1 remove, 2 one mute flag for all devices, 3 video mute, 4 talking, 5
     * stream ready, 7 network; any other code only logs.
     */
    override fun setDeviceMsg(deviceMsg: AMSDKDeviceMsg) {
        AMSDKLogger.logDebug(logTag, "update device state " + deviceMsg)

        when (deviceMsg.msgType) {
            2 -> updateAllDevicesState(deviceMsg)
            0 -> addDevice(deviceMsg)
            1 -> removeDevice(deviceMsg)
            3 -> updateVideoMute(deviceMsg)
            4 -> updateTalkingStatus(deviceMsg)
            5 -> updateStreamReady(deviceMsg)
            7 -> updateNetworkState(deviceMsg)
            else -> {
            }
        }

        // toString calls getters such as isStreamReady, which log as well.
        AMSDKLogger.logDebug(logTag, "update device state end and user state " + toString())
        // After any removal message ringing is cleared, even when removeDevice kept the device.
        if (deviceMsg.msgType == 1) {
            ringing = false
        }
    }

    /**
     * The device list is cleared in place on the user object, so other holders of that user see it
     * empty; stream and canvas are left as they are.
     */
    override fun close() {
        ringing = false
        user?.let {
            user?.deviceList?.clear()
        }
    }

    /**
     * MCU clients are identified by stream id and others by the user's display name; either can be
     * null.
     */
    override fun getClientId(): String? {
        return if (mcu) {
            mediaStream?.streamId
        } else {
            user?.displayName
        }
    }

    /**
     * These values only surface through getNetworkStatus while isPinned is true.
     */
    private fun updateNetworkState(deviceMsg: AMSDKDeviceMsg) {
        networkQuality = deviceMsg.networkQuality
        networkStatus = deviceMsg.netStatus
    }


    private fun updateStreamReady(msg: AMSDKDeviceMsg) {
        AMSDKLogger.logDebug(logTag, "update stream ready " + getClientId() + "  deviceList:" + user?.deviceList + " use msg " + msg)
        val device = user?.findDevice(msg.deviceType, msg.phoneNum)
        // Publisher messages for deviceType 3 go through addDevice, which finds or creates the
        // device; for MCU clients it returns null and the ready flag is dropped.
        if (publisher && msg.deviceType == 3) {
            addDevice(msg)?.streamReady = msg.streamReady
            return
        }

        if (device != null) {
            device.streamReady = msg.streamReady
            return
        }

        // With no match the first device takes the flag; the error below is still logged then, and
        // also when the list is empty.
        if (user?.deviceList != null && !user?.deviceList.isNullOrEmpty()) {
            // When no device matches, the first device takes the ready state.
            user?.deviceList?.get(0)?.streamReady = msg.streamReady
        }

        AMSDKLogger.logError(logTag, "update meeting device stream status failed , can't find device $msg, exist devices:" + user?.deviceList)
    }

    private fun updateVideoMute(msg: AMSDKDeviceMsg) {
        val device = user?.findDevice(msg.deviceType, msg.phoneNum)
        if (device != null) {
            device.vmute = msg.vmute
        } else {
            AMSDKLogger.logError(logTag, "update meeting device video mute status failed , can't find device $msg")
        }
    }

    /**
     * Applies the message's mute flag to every device; does nothing without a user.
     */
    private fun updateAllDevicesState(msg: AMSDKDeviceMsg) {
        val isMute = msg.mute
        user?.deviceList?.forEach { it.mute = isMute }
    }

    private fun updateTalkingStatus(msg: AMSDKDeviceMsg) {
        val device = user?.findDevice(msg.deviceType, msg.phoneNum)
        if (device != null) {
            device.isTalking = msg.talking
        } else {
            AMSDKLogger.logError(logTag, "update meeting device talking status failed , can't find device $msg")
        }
    }

    private fun removeDevice(msg: AMSDKDeviceMsg) {
        // MCU clients keep no devices, so removal only resets the join time.
        if (mcu) {
            deviceAddedTime = 0
            AMSDKLogger.logDebug(logTag, "remove mcu meeting device skipped ")
            return
        }
        val deviceRemove = user?.findDevice(msg.deviceType, msg.phoneNum)
        deviceRemove?.let {
            val existDevice = user?.deviceList

            // A lone device stays while the message still says online, so the client keeps its
            // last device during a live call; with two or more devices the match is removed
            // regardless.
            if (msg.online && existDevice != null && existDevice.size == 1) {
                AMSDKLogger.logDebug(logTag, "skip remove meeting device as device message call state is online $this")
            } else {
                user?.deviceList?.remove(it)
            }
        }

        // Join time resets once no device remains or there is no user.
        if ((user?.deviceList?.size ?: 0) <= 0) {
            deviceAddedTime = 0
        }
        AMSDKLogger.logDebug(logTag, "remove meeting device completed " + toString())


    }

    /**
     * Returns the matched or created device, or null for MCU clients; with a null user a new
     * device is built and returned, but no list is there to add it to.
     */
    private fun addDevice(msg: AMSDKDeviceMsg): AMSDKMeetingDevice? {
        if (mcu) {
            // Only the first add sets the join time; later ones keep it until removeDevice resets
            // it to 0.
            if (deviceAddedTime == 0L) {
                deviceAddedTime = System.currentTimeMillis()
            }
            AMSDKLogger.logDebug(logTag, "add mcu meeting device skipped ")
            return null
        }
        var deviceAdd = user?.findDevice(msg.deviceType, msg.phoneNum)
        if (deviceAdd == null) {
            AMSDKLogger.logDebug(logTag, "no matched user for add new device, create new, request deviceType: " + msg.deviceType + " existDeviceList:" + user?.deviceList)
            deviceAdd = AMSDKMeetingDevice(msg.deviceType, msg.hasVideo, msg.phoneNum)
            deviceAdd.isTalking = msg.talking
            deviceAdd.mute = msg.mute
            deviceAdd.vmute = msg.vmute

            user?.deviceList?.add(deviceAdd)
        } else {
            // An existing device takes the message's state only when updateOther is set; otherwise
            // the message is ignored for it.
            if (msg.updateOther) {

                deviceAdd.isTalking = msg.talking
                deviceAdd.hasVideo = msg.hasVideo
                deviceAdd.phoneNum = msg.phoneNum
                deviceAdd.mute = msg.mute
                deviceAdd.vmute = msg.vmute

            }

        }
        // the first device marks the join time and inherits the stream state
        if (user?.deviceList?.size == 1) {
            // Runs whenever exactly one device remains after the add, including a repeat add of
            // that same device, so the join time is refreshed then too.
            deviceAddedTime = System.currentTimeMillis()
            val device = user?.deviceList?.get(0)
            // A device already ready is never downgraded; one not ready becomes ready only if a
            // stream is set.
            if (device != null && !device.streamReady) {
                device.streamReady = mediaStream != null
            }
        }
        AMSDKLogger.logDebug(logTag, "add meeting device completed " + toString())
        return deviceAdd
    }

    /**
     * Labels differ from getter names: "online" is isPinned, "videoOn" is isAudioEnabled and
     * "audioOn" is isLocal.
     */
    override fun toString(): String {
        return "MeetingClient{" +
                "uuid:" + uuid + ", " +
                "name:" + user?.displayName + " streamReady:" + isStreamReady() + " " +
                "online:" + isPinned() + " " +
                "videoOn:" + isAudioEnabled() + "  " +
                "audioOn:" + isLocal() + " " +
                "publisher:" + publisher + " " +
                "deviceList:" + (user?.deviceList?.size ?: 0) + " " +
                "netQu:" + networkQuality.ordinal + " " +
                "ringing:" + ringing + " " +
                "share:" + screenShare + " " +
                "mcu:" + mcu + " " +
                "canvasAttach:" + canvasAttached + " " +
                "stream:" + mediaStream + "}"
    }

    /**
     * Starts at 3 and takes the first device's type; a type 2 then holds against later devices,
     * and otherwise each later device replaces it. Example: [0, 2, 1] goes 0, 2, 2 to "MCU"; [0,
     * 1] ends at 1, "FREESWITCH"; an empty or missing list stays 3, "UNKNOWN".
     */
    private val deviceTypeName: String
        get() {
            var deviceType = 3
            user?.deviceList?.forEach {
                AMSDKLogger.logDebug(logTag, "getMeetingDeviceType " + getClientId() + " item deviceType:" + it.deviceType)
                if (deviceType == 3) {
                    deviceType = it.deviceType
                } else if (it.deviceType == 2) {
                    deviceType = it.deviceType
                } else if (deviceType != 2) {
                    deviceType = it.deviceType
                }

            }

            AMSDKLogger.logDebug(logTag, "getMeetingDeviceType " + getClientId() + " ----" + deviceType)

            return when (deviceType) {
                0 -> "SATURN"
                1 -> "FREESWITCH"
                2 -> "MCU"
                else -> "UNKNOWN"
            }
        }
}
