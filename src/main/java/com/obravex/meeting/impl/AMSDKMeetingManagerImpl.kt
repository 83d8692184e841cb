/*
 * Runs one meeting session from start to end. joinMeeting builds a WebSocket or HTTP initializer
 * from the caller's parameter map. initMediaConnection then creates the signaling bridge, the RTC
 * media connection and a fresh member manager. realJoinMeeting connects signaling, arms a
 * 60-second join timeout and starts stats reporting. The inner ConferenceCallBackHandler receives
 * media connection, stream, member and signaling events, turns them into member device messages,
 * and moves meetingStatus from IDLE through JOINING to JOINED, REJOINING, FINISHED or ERROR.
 * Leaving, server hang-ups and errors all end in dispatcherLeaveRoom or realLeaveMeeting, which
 * notify the main-thread callback, report to AMSDKMonitor and tear down the bridge, members and
 * media in a fixed order.
 */
package com.obravex.meeting.impl

import android.content.Context
import android.media.AudioManager
import android.os.Environment
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.obravex.mediasdk.connection.AMRTCMediaConnection
import com.obravex.mediasdk.connection.AMRTCMediaConnectionConfig
import com.obravex.mediasdk.connection.AMRTCMediaConnectionEvent
import com.obravex.mediasdk.connection.AMRTCMediaConnectionEventCallback
import com.obravex.mediasdk.connection.AMRTCMediaStreamController
import com.obravex.mediasdk.connection.AMRTCMediaStreamEvent
import com.obravex.mediasdk.connection.AMRTCStatsGroupListener
import com.obravex.mediasdk.log.AMRTCLogger
import com.obravex.mediasdk.rtc.AMRTCMediaFactory
import com.obravex.mediasdk.stream.AMRTCMediaStream
import com.obravex.mediasdk.stream.AMRTCMediaStreamEventCallback
import com.obravex.mediasdk.stream.AMRTCMediaStreamOptions
import com.obravex.mediasdk.stream.AMRTCMediaStreamState
import com.obravex.mediasdk.stream.audio.AMRTCAudioManager
import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.api.AMSDKErrorCode
import com.obravex.meeting.api.AMSDKFinishCode
import com.obravex.meeting.api.AMSDKMediaStatusCallBack
import com.obravex.meeting.api.AMSDKMeetingCallBack
import com.obravex.meeting.api.AMSDKMeetingManager
import com.obravex.meeting.api.AMSDKMeetingStatus
import com.obravex.meeting.api.AMSDKNetworkQuality
import com.obravex.meeting.api.AMSDKNetworkStatus
import com.obravex.meeting.api.device.AMSDKDeviceManager
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.api.member.AMSDKCallType
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKClientStatusChangeListener
import com.obravex.meeting.api.member.AMSDKClientType
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent
import com.obravex.meeting.impl.actions.AMSDKMeetingActionHandler
import com.obravex.meeting.impl.device.AMSDKDeviceManagerImpl
import com.obravex.meeting.impl.initialize.AMSDKHttpMeetingInitializer
import com.obravex.meeting.impl.initialize.AMSDKMeetingInitializer
import com.obravex.meeting.impl.initialize.AMSDKWebSocketMeetingInitializer
import com.obravex.meeting.impl.initialize.IAMSDKHTTPMeetingConfig
import com.obravex.meeting.impl.initialize.IAMSDKWSMeetingConfig
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.member.AMSDKDeviceMsg
import com.obravex.meeting.impl.member.AMSDKInternalMeetingClient
import com.obravex.meeting.impl.member.AMSDKMeetingClientImpl
import com.obravex.meeting.impl.member.AMSDKMeetingDevice
import com.obravex.meeting.impl.member.AMSDKMemberManager
import com.obravex.meeting.impl.member.AMSDKUserMsg
import com.obravex.meeting.impl.member.OnlineUserChangeListener
import com.obravex.meeting.impl.status.AMSDKClientMessageBridge
import com.obravex.meeting.impl.status.AMSDKClientMessageObserver
import com.obravex.meeting.impl.status.AMSDKEcologyClientMessageBridgeImpl
import com.obravex.meeting.impl.status.AMSDKInternalClientMessageBridgeImpl
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKInternalMeetingConfigs
import com.obravex.meeting.impl.utils.AMSDKMainThreadCallBack
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import com.obravex.meeting.impl.utils.AMSDKSchedulerUtils
import com.obravex.meeting.impl.utils.AMSDKSystemUtils
import org.webrtc.MediaConfigureParamters
import org.webrtc.StatsReport
import java.io.File
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates

class AMSDKMeetingManagerImpl : AMSDKMeetingManager(), AMSDKProguardKeep {

    companion object {

        private const val LOG_TAG = "AMSDKMeetingManager"

        const val sdkVersion = "1.0.0.4"
    }

    /**
     * Kotlin runs init blocks and property initializers in textual order, so this runs before the
     * properties declared below are set. The holder receives this instance while
     * meetingCallbackHandler, memberManager and the other fields are still unset.
     */
    init {
        AMSDKLogger.logDebug(LOG_TAG, "create new meeting manager")
        AMSDKInstanceHolder.meetingManager = this
    }

    //会议基础回调
    private val meetingCallbackHandler = ConferenceCallBackHandler()

    /**
     * Set when a transient audio-focus loss muted the mic, so that regaining focus restores the
     * mic state saved in autoAdjustAudioEnableRecord. muteAudio() clears it, so an explicit mute
     * made during the loss is not undone.
     */
    private var needRestoreAutoAdjustAudioStatus = false
    /**
     * Mic enable state captured at the moment of a transient focus loss. It is true when there was
     * no connection to read it from.
     */
    private var autoAdjustAudioEnableRecord = false

    /**
     * Time of the last accepted switchCamera request, used to let a stale switching lock expire
     * after 1500 ms.
     */
    private var lastSwitchCameraTimeStamp: Long = 0

    //媒体连接
    internal var mediaConnection: AMRTCMediaConnection? = null

    //信令通道
    private var clientMessageBridge: AMSDKClientMessageBridge? = null

    //成员管理
    private var memberManager = AMSDKMemberManager()

    //hd设备
    private var hDManager = AMSDKHDManager()

    //当前会议状态
    private var meetingStatus: AMSDKMeetingStatus by MeetingStatusObserver(null, AMSDKMeetingStatus.STATUS_IDLE, this)

    //加入会议超时
    private var joinRoomTask: AMSDKSchedulerUtils.AMSDKTask? = null

    //会议结果和事件回调
    internal var meetingCallback = AMSDKMainThreadCallBack()

    //各种会议数据
    internal var meetingConfigs = AMSDKInternalMeetingConfigs()

    /**
     * Sends member actions such as mute, call and hang up. initMediaConnection fills it from the
     * client message bridge only if it is still null, so a handler assigned earlier is kept.
     */
    internal var meetingActionHandler: AMSDKMeetingActionHandler? = null

    private var deviceMediaConfigs: String? = null

    //判断是否正在切换摄像头
    internal var isSwitchingCamera = AtomicBoolean(false)

    /**
     * Builds a config from the raw parameter map and starts the matching asynchronous initializer.
     * MeetingInitCallBack wraps the caller's callback and is given both to createConfig and to the
     * initializer. The monitor is reset with the meeting id before anything else is reported, and
     * a logger printer found in the common config is installed. A config that is neither the
     * WebSocket nor the HTTP type, including null, ends in callback.onError with the parameters
     * serialized to JSON.
     */
    private fun initMeeting(params: Map<String, Any?>, callback: AMSDKActionCallBack) {
        val initCallback = MeetingInitCallBack(this, callback)
        val meetingConfig = AMSDKMeetingInitializer.createConfig(params, initCallback)
        AMSDKMonitor.reset(meetingConfig?.getCommonConfig()?.meetingId)
        if (meetingConfig != null && meetingConfig.getCommonConfig()?.loggerPrinter != null) {
            AMSDKLogger.init(
                meetingConfig.getCommonConfig()?.loggerPrinter!!,
                AMSDKSystemUtils.isDebuggableApp(meetingConfig.getCommonConfig()?.context)
            )
        }

        when (meetingConfig) {
            is IAMSDKWSMeetingConfig -> {
                // The WebSocket config supplies the member uuid itself. The HTTP branch below
                // reads it from params["memberUuid"] instead, which gives null when that entry is
                // missing or not a String.
                AMSDKMonitor.setMeetingInfo(null, meetingConfig.getCommonConfig()?.meetingId,
                    meetingConfig.getMemberUuid(), false)
                val meetingInitializer = AMSDKWebSocketMeetingInitializer()
                meetingInitializer.initialize(
                    meetingConfig,
                    initCallback
                )
                // Kept so that realLeaveMeeting can cancel an initialization that is still in
                // flight.
                meetingConfigs.initializer = meetingInitializer
            }
            is IAMSDKHTTPMeetingConfig -> {
                AMSDKMonitor.setMeetingInfo(null, meetingConfig.getCommonConfig().meetingId,
                    params["memberUuid"] as? String, false)
                val meetingInitializer = AMSDKHttpMeetingInitializer()
                meetingInitializer.initialize(
                    meetingConfig,
                    initCallback
                )
                meetingConfigs.initializer = meetingInitializer
            }
            else -> {
                callback.onError(
                    "nonsupport meeting config data:" + JSON.toJSONString(
                        params
                    )
                )
            }
        }
    }

    /**
     * Second stage of joining, fed with the initializer's result. It requires the status to still
     * be STATUS_JOINING. If the meeting was left or failed while initialization ran, it dispatches
     * leave code "1121" (UNEXPECTED_STATUS) and builds nothing. Otherwise it creates, in this
     * order, the signaling bridge, the media connection, the AEC dump, a fresh member manager and
     * the HD binding. Only then does it report success, so the callback runs with all of them in
     * place.
     */
    internal fun initMediaConnection(initializeResult: AMSDKMeetingInitializer.InitializeResult, callback: AMSDKActionCallBack?) {

        deviceMediaConfigs = initializeResult.text

        AMRTCLogger.debug(LOG_TAG, "initMediaConnection")

        if(meetingStatus != AMSDKMeetingStatus.STATUS_JOINING) {
            dispatcherLeaveRoom("1121", null, "meeting already init ")
            return
        }

        //初始化信令通道
        clientMessageBridge =
            initializeResult.actionHandler as? AMSDKClientMessageBridge
                ?: if (meetingConfigs.commonConfig.timeoutMillis == 1) {
                    // An action handler from the initializer that already implements the bridge is
                    // used as is. Otherwise, commonConfig.timeoutMillis equal to 1 selects the
                    // bridge variant that also takes the tenant id, and any other value selects
                    // the internal one. Both need a non-null message channel and appointment id;
                    // the !! operators throw when either is null.
                    AMSDKEcologyClientMessageBridgeImpl(initializeResult.messageChannel!!, meetingConfigs.appointmentId!!, meetingCallbackHandler,meetingConfigs.tenantId)
                } else {
                    AMSDKInternalClientMessageBridgeImpl(initializeResult.messageChannel!!, meetingConfigs.appointmentId!!, meetingCallbackHandler)
                }

        // The same handler object serves as message observer, media event callback, stream
        // controller and member listener, so all of these events arrive in
        // ConferenceCallBackHandler.
        clientMessageBridge?.setObserver(meetingCallbackHandler)

        //初始化媒体通道配置
        val mediaConnConfig = AMRTCMediaConnectionConfig.Builder()
            .mediaConnectionMode(meetingConfigs.commonConfig.connectionMode)
            .captureToTexture(true)
            .context(meetingConfigs.context)
            .okHttpClient(meetingConfigs.okHttpClient)
            .eglBase(meetingConfigs.commonConfig.elgBase.eglBase)
            .mediaConfigs(initializeResult.text)
            .dataChannelFlag(if (meetingConfigs.commonConfig.forceTurn != null) meetingConfigs.commonConfig.forceTurn!! else !meetingConfigs.mcu)
            .enableVideoHwAcceleration(false)
            .useSimulcast(true)
            .clientType(meetingConfigs.commonConfig.clientType)
            .enableLogger(AMSDKSystemUtils.isDebuggableApp(meetingConfigs.context))
            .enableBWE(!meetingConfigs.mcu)
            .enableAudioProximity(false)
            .useSpeakerLouder(meetingConfigs.commonConfig.enableAudio)
            .build()
        AMSDKLogger.logDebug(LOG_TAG, "init media connection with bizParams: ${initializeResult.bizParams}")

        //初始化媒体连接
        mediaConnection = AMRTCMediaConnection(
            meetingCallbackHandler,
            initializeResult.bizParams,
            mediaConnConfig, null,
            if (meetingConfigs.commonConfig.enableVideo) null else meetingCallbackHandler
        )

        (AMSDKDeviceManager.getManager(meetingConfigs.commonConfig.context) as? AMSDKDeviceManagerImpl)?.let {
            // Registers the device manager's audio events on the new connection's audio manager.
            // realLeaveMeeting removes the same events before disconnecting.
            mediaConnection?.audioManager?.addAudioManagerEvents(it.getAudioEvents())
        }

        // Must come after the media connection is created, because the dump is started on that
        // connection.
        checkAndStartAecDump()

        if (meetingActionHandler == null) {
            meetingActionHandler = clientMessageBridge as? AMSDKMeetingActionHandler
        }
        // A new member manager is made for each connection, which discards members from any
        // previous session. hDManager.bind and the later listener registration must use this
        // instance, which is why they follow.
        memberManager = AMSDKMemberManager()
        memberManager.setOnlineUserListener(meetingCallbackHandler)
        memberManager.setLocalUser(meetingConfigs.masterId, meetingConfigs.masterUUID)
        memberManager.setSelfUuid(meetingConfigs.uuid)

        hDManager.bind(mediaConnection, memberManager)
        checkAutoAdjustAudioChange()
        callback?.onSuccess()
    }

    /**
     * Starts an AEC dump only when commonConfig.recordingEnabled is set. realLeaveMeeting stops it
     * before disconnecting the connection.
     */
    private fun checkAndStartAecDump() {
        if(!meetingConfigs.commonConfig.recordingEnabled) {
            return
        }
        val aecDumpFile = initAecDumpFile()
        mediaConnection?.startAECDump(aecDumpFile.absolutePath,meetingConfigs.commonConfig.retryCount)
    }

    /**
     * Chooses the dump file. With an empty authToken, it builds
     * Download/AecDump/audio_<time>.aecdump under external storage, with the time formatted as
     * yyyy-MM-dd HH:mm:ss, and replaces any file of that name. With a non-empty authToken, that
     * string is used as the file path, missing parent folders are created and an existing file is
     * kept. File errors are printed and swallowed, so the returned File may not exist.
     */
    private fun initAecDumpFile(): File {
        val aecDumpFile: File
        if(TextUtils.isEmpty(meetingConfigs.commonConfig.authToken)) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            val aecDumpFolder = File(Environment.getExternalStorageDirectory(), "Download/AecDump")
            if(aecDumpFolder.exists().not()) {
                aecDumpFolder.mkdirs()
            }
            aecDumpFile = File(aecDumpFolder,"audio_"+sdf.format(System.currentTimeMillis())+".aecdump")
            if(aecDumpFile.exists().not()) {
                try {
                    aecDumpFile.createNewFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    aecDumpFile.delete()
                    aecDumpFile.createNewFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            aecDumpFile = File(meetingConfigs.commonConfig.authToken)
            try {
                val parentFile = aecDumpFile.parentFile
                // A path with no parent gives a null parentFile here. The resulting exception is
                // caught by the outer try, and the File is still returned.
                if(parentFile.exists().not()) {
                    parentFile.mkdirs()
                }
                if(aecDumpFile.exists().not()) {
                    try {
                        aecDumpFile.createNewFile()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return aecDumpFile
    }

    /**
     * Third stage of joining. When useRTC is true, it starts the status event flow on the bridge
     * variant that takes the tenant id; otherwise it connects the bridge. Either way, the
     * 60-second timeout is armed and periodic stats reporting begins. The status listener is added
     * to whichever memberManager is current, so this must run after initMediaConnection has
     * replaced it.
     */
    private fun realJoinMeeting(useRTC: Boolean) {
        memberManager.addStatusChangeListener(meetingCallbackHandler)
        if (useRTC) {
            (clientMessageBridge as? AMSDKEcologyClientMessageBridgeImpl)?.startStatusEvent()
        } else {
            clientMessageBridge?.connect()
        }
        startJoinRoomTimeoutTask()
        // Each stats batch is logged and reported. When an HD client is selected, its name is
        // attached: a screen-share id is resolved by feed id and prefixed with "screen-", and
        // other ids are resolved by uuid. When no user is found, the raw id becomes the name and
        // the event source switches from "conference" to "projector".
        mediaConnection?.startGetStats(object:AMRTCStatsGroupListener {
            override fun onGetStatsGroup(mediaStats: String) {
                AMSDKLogger.logDebug(LOG_TAG, "amrtc stats $mediaStats")
                val map = HashMap<String,String?>()
                var source = "conference"
                map["mediaStatus"] = mediaStats
                map["level"] = "info"
                hDManager.hdClientId?.let {
                    val client = if (AMSDKMeetingDevice.isScreenShare(it)) {
                        memberManager.getClientByFeedId(it)
                    } else {
                        memberManager.getClient(it)
                    }
                    map["memberUserName"] = if (client?.getUser() != null) {
                        if (AMSDKMeetingDevice.isScreenShare(it)) "screen-" + client?.getUser()?.displayName else client?.getUser()?.displayName ?: ""
                    } else {
                        source = "projector"
                        it
                    }
                }
                AMSDKMonitor.reportEvent(source,"mediaStatus",map)

            }
        })
    }
    /**
     * Passes the connection a wrapper that holds this manager. With no connection, the callback is
     * never invoked.
     */
    override fun getMediaStats(callback: AMSDKMediaStatusCallBack) {
        mediaConnection?.getInstantStatusForMedia(MediaStatsCallback(this, callback))
    }

    /**
     * Installs an audio-focus listener only when commonConfig.showStats is set. On
     * AUDIOFOCUS_LOSS_TRANSIENT it records the mic state and silences both mic and output. On
     * AUDIOFOCUS_GAIN it re-enables output and restores the recorded mic state if the restore flag
     * is still set. Other focus changes are ignored. Example: mic on, loss, gain gives mic on
     * again; mic on, loss, muteAudio(), gain leaves the mic off.
     */
    private fun checkAutoAdjustAudioChange() {
        if(meetingConfigs.commonConfig.showStats) {
            AMSDKLogger.logDebug(LOG_TAG,"set audio auto change listener")
            mediaConnection?.audioManager?.setAudioFocusChangeListener(object :AudioManager.OnAudioFocusChangeListener {
                override fun onAudioFocusChange(focusChange: Int) {
                    when(focusChange) {
                        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                            needRestoreAutoAdjustAudioStatus = true
                            autoAdjustAudioEnableRecord = mediaConnection?.audioEnableState ?: true
                            mediaConnection?.setAudioEnable(false)
                            mediaConnection?.enableAudioOutput(false)
                        }
                        AudioManager.AUDIOFOCUS_GAIN -> {
                            mediaConnection?.enableAudioOutput(true)
                            if(needRestoreAutoAdjustAudioStatus) {
                                mediaConnection?.setAudioEnable(autoAdjustAudioEnableRecord)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Copies each stats value into the JSON object by name. A later value with the same name
     * overwrites an earlier one, and null or empty input leaves the object unchanged.
     */
    internal fun convertStatsValuesToMap(values: Array<StatsReport.Value>?, statistics: JSONObject) {
        if(values != null && values.isNotEmpty()) {
            for(value in values) {
                statistics[value.name] = value.value
            }
        }
    }

    //远端音频和视频播放控制
    internal fun stopRemotePlay(uuid: String?) {
        mediaConnection?.streamVideo(uuid, false)
    }

    internal fun startRemotePlay(uuid: String?) {
        mediaConnection?.streamVideo(uuid, true)
    }

    /**
     * REJOINING counts as joined. As a result, leave codes "108" and "122" end as finishes rather
     * than errors, and onJoinedMeeting does not fire a second joined callback.
     */
    internal fun isMeetingJoined() =
        meetingStatus == AMSDKMeetingStatus.STATUS_JOINED
                || meetingStatus == AMSDKMeetingStatus.STATUS_REJOINING

    /**
     * Only STATUS_IDLE starts a join. JOINING, JOINED and REJOINING report INVALID_INVOCATION. Any
     * other status, such as ERROR or FINISHED, falls to the empty branch, so an ended manager
     * ignores further joins without calling back. The status becomes JOINING before initMeeting
     * runs, and initMediaConnection later checks for that value.
     */
    override fun joinMeeting(configs: Map<String, Any?>, callback: AMSDKMeetingCallBack) {
        when (meetingStatus) {
            AMSDKMeetingStatus.STATUS_IDLE -> {
                //优先设置logger打印器
                (configs["loggerPrinter"] as? AMSDKLoggerPrinter)?.let {
                    AMSDKLogger.init(it, AMSDKSystemUtils.isDebuggableApp(configs["appContext"] as? Context))
                }
                AMSDKMonitor.setEnabled(true)
                // A different manager instance recorded as the last one is made to leave, with
                // leaveRoomBySelf false, before this one starts.
                if (AMSDKInstanceHolder.lastMeetingManager != this) {
                    AMSDKInstanceHolder.lastMeetingManager?.leaveMeeting(false)
                }
                meetingCallback.callBack = callback
                meetingStatus = AMSDKMeetingStatus.STATUS_JOINING
                initMeeting(configs, object : AMSDKActionCallBack {
                    override fun onSuccess() {
                        meetingStatus = AMSDKMeetingStatus.STATUS_JOINING
                        // useRTC is true only when the action handler is the bridge variant that
                        // takes the tenant id.
                        realJoinMeeting(meetingActionHandler is AMSDKEcologyClientMessageBridgeImpl)
                    }

                    override fun onError(msg: String?) {
                        meetingStatus = AMSDKMeetingStatus.STATUS_ERROR
                        meetingCallback.onError(AMSDKErrorCode.INITIALIZE_FAILED, msg)
                    }
                })
            }
            AMSDKMeetingStatus.STATUS_JOINING -> {
                callback.onError(AMSDKErrorCode.INVALID_INVOCATION, "joining meeting, please wait")
            }
            AMSDKMeetingStatus.STATUS_JOINED, AMSDKMeetingStatus.STATUS_REJOINING -> {
                callback.onError(AMSDKErrorCode.INVALID_INVOCATION, "meeting started already")
            }
            else -> {
            }
        }
    }

    override fun leaveMeeting() {
        leaveMeeting(true)
    }

    /**
     * Dispatches code "107", which no branch of dispatcherLeaveRoom matches, so it ends as
     * NORMAL_QUIT with the message "normal quit".
     */
    private fun leaveMeeting(leaveRoomBySelf: Boolean) {
        dispatcherLeaveRoom("107", null, null, leaveRoomBySelf)
        meetingCallback.stop()
    }

    /**
     * Maps an internal leave code to the outcome given to the caller. Codes "100", "126" and
     * "1121" end with onErrorEndMeeting and an error code, as do "108" and "122" before joining.
     * All other codes end with onFinishMeeting and a finish code; any unlisted code, such as "107"
     * or "120", becomes NORMAL_QUIT. Both paths tear the session down. Every call is then reported
     * as a leaveRoom action with the cause code, the original code and the message.
     */
    internal fun dispatcherLeaveRoom(internalLeaveCode: String, originalErrCode: String?, errMsg: String?, leaveRoomBySelf :Boolean = true) {
        AMSDKLogger.logDebug(LOG_TAG, "dispatch leave room, internalLeaveCode:$internalLeaveCode originalErrCode:$originalErrCode errMsg:$errMsg")
        when (internalLeaveCode) {
            "100" -> {
                onErrorEndMeeting(AMSDKErrorCode.JOIN_MEETING_TIMEOUT, errMsg ?: "join meeting time out", leaveRoomBySelf)
            }
            "102" -> {
                onFinishMeeting(AMSDKFinishCode.MEETING_CANCELLED, "meeting room destroyed", leaveRoomBySelf)
            }
            "103" -> {
                onFinishMeeting(AMSDKFinishCode.HANGUP_BY_SERVER,errMsg,leaveRoomBySelf)
            }
            "105" -> {
                onFinishMeeting(AMSDKFinishCode.REMOVED_FROM_MEETING, "user has been removed", leaveRoomBySelf)
            }
            "106" -> {
                onFinishMeeting(AMSDKFinishCode.HANGUP_BY_SELF, errMsg, leaveRoomBySelf)
            }
            "108" -> {
                // Example: onSignalError(500, msg) during the join gives MEDIA_NEGOTIATION_FAILED
                // with "code:500 msg:...", while the same error once joined gives SIGNALING_ERROR.
                if (isMeetingJoined()) {
                    onFinishMeeting(AMSDKFinishCode.SIGNALING_ERROR, "code:$originalErrCode msg:$errMsg", leaveRoomBySelf)
                } else {
                    onErrorEndMeeting(AMSDKErrorCode.MEDIA_NEGOTIATION_FAILED, "code:$originalErrCode msg:$errMsg", leaveRoomBySelf)
                }
            }
            "121" -> {
                onFinishMeeting(AMSDKFinishCode.SIGNALING_CONNECT_FAILED, errMsg, leaveRoomBySelf)
            }
            "122" -> {
                if (isMeetingJoined()) {
                    onFinishMeeting(AMSDKFinishCode.SIGNALING_ERROR, errMsg, leaveRoomBySelf)
                } else {
                    onErrorEndMeeting(AMSDKErrorCode.MEDIA_SERVER_CONNECT_FAILED, errMsg, leaveRoomBySelf)
                }
            }
            "123",
            "124",
            "125" -> {
                onFinishMeeting(AMSDKFinishCode.ICE_CONNECT_FAILED, errMsg, leaveRoomBySelf)
            }
            "126" -> {
                onErrorEndMeeting(AMSDKErrorCode.ILLEGAL_PARAMETERS, errMsg, leaveRoomBySelf)
            }
            "1121" -> {
                onErrorEndMeeting(AMSDKErrorCode.UNEXPECTED_STATUS, errMsg ?:"error status", leaveRoomBySelf)
            }
            else -> {
                onFinishMeeting(AMSDKFinishCode.NORMAL_QUIT, "normal quit", leaveRoomBySelf)
            }
        }
        reportLeaveRoomToMonitor(internalLeaveCode, originalErrCode, errMsg)
    }

    /**
     * The status is set to ERROR before the callback fires, so a caller reading getStatus() inside
     * onError already sees it. onFinishMeeting below follows the same order with STATUS_FINISHED
     * and onFinished.
     */
    private fun onErrorEndMeeting(errorCode: AMSDKErrorCode, errMsg: String? = null, leaveRoomBySelf: Boolean) {
        meetingStatus = AMSDKMeetingStatus.STATUS_ERROR
        meetingCallback.onError(errorCode, errMsg)
        meetingCallback.stop()
        realLeaveMeeting(leaveRoomBySelf)
    }

    private fun onFinishMeeting(code: AMSDKFinishCode, msg: String?, leaveRoomBySelf: Boolean) {
        meetingStatus = AMSDKMeetingStatus.STATUS_FINISHED
        meetingCallback.onFinished(code, msg)
        meetingCallback.stop()
        realLeaveMeeting(leaveRoomBySelf)
    }

    /**
     * Tears down one session. Audio events are removed and camera auto-handling is stopped while
     * mediaConnection still exists. A status that is neither FINISHED nor ERROR becomes FINISHED.
     * Then the pending initializer is cancelled, the timeout task is disposed, signaling is
     * disconnected and members are cleared. The AEC dump is stopped before the connection
     * disconnects, the connection reference is dropped, and HD state is unbound last.
     */
    private fun realLeaveMeeting(leaveRoomBySelf: Boolean) {
        AMSDKMonitor.checkAndPrintJoinProcess()
        if (meetingConfigs.monitorScreenForCamera) {
            (AMSDKDeviceManager.getManager(meetingConfigs.context) as AMSDKDeviceManagerImpl).stopAutoCameraStatusHandle()
        }
        (AMSDKDeviceManager.getManager(meetingConfigs.context) as? AMSDKDeviceManagerImpl)?.let {
            mediaConnection?.audioManager?.removeAudioManagerEvents(it.getAudioEvents())
        }
        if (meetingStatus != AMSDKMeetingStatus.STATUS_FINISHED
            && meetingStatus != AMSDKMeetingStatus.STATUS_ERROR) {
            meetingStatus = AMSDKMeetingStatus.STATUS_FINISHED
        }
        meetingConfigs.initializer?.cancel()
        stopJoinRoomTimeoutTask()
        clientMessageBridge?.disconnect()
        memberManager.clear()
        mediaConnection?.stopAECDump()
        mediaConnection?.disconnect()
        mediaConnection = null
        hDManager.unbind()
    }

    /**
     * Ends the meeting for everyone. If a publisher client exists, hangUpAll is sent with its
     * getAvatarUrl() value or an empty string. Local teardown then runs regardless, and the status
     * is set to FINISHED. No finish or error callback is delivered on this path.
     */
    override fun finishMeeting() {
        getPublisherClient()?.let {
            meetingActionHandler?.hangUpAll(it.getAvatarUrl() ?: "", null)
        }
        realLeaveMeeting(true)
        meetingStatus = AMSDKMeetingStatus.STATUS_FINISHED
        meetingCallback.stop()
    }

    override fun getStatus(): AMSDKMeetingStatus = meetingStatus

    /**
     * Only the "meetingId" key is recognized; any other key returns null.
     */
    override fun getAttribute(key: String): Any? {
        when (key) {
            "meetingId" -> return meetingConfigs.meetingId
        }
        return null
    }

    override fun isMCU() = meetingConfigs.mcu

    override fun getClient(uuid: String?): AMSDKMeetingClient? = memberManager.getClient(uuid)

    override fun getPublisherClient(): AMSDKMeetingClient? = memberManager.getSelfClient()

    override fun getAllClients(): List<AMSDKMeetingClient> = memberManager.getClientList()

    override fun getOnlineClients(): List<AMSDKMeetingClient> =
        memberManager.getOnlineClientList()

    /**
     * The client's display name is the id handed to the HD manager.
     */
    override fun enableHDVideo(client: AMSDKMeetingClient, enable: Boolean) {
        hDManager.setHdEnabled(client.getDisplayName(), enable)
    }

    override fun startShareScreen() {

    }

    override fun stopShareScreen() {

    }

    /**
     * Does nothing in a meeting without video. Otherwise it toggles the stream for uuid and tells
     * the member manager that this client's video changed.
     */
    internal fun enableVideo(uuid: String, enableVideo: Boolean) {
        if (!meetingConfigs.commonConfig.enableVideo) return
        mediaConnection?.streamVideo(uuid, enableVideo)
        memberManager.notifyVideoChanged(uuid)
    }

    /**
     * An explicit mute also clears the focus-restore flag, so a later AUDIOFOCUS_GAIN keeps the
     * mic off.
     */
    fun muteAudio() {
        needRestoreAutoAdjustAudioStatus = false
        mediaConnection?.setAudioEnable(false)
    }

    fun unmuteAudio() = mediaConnection?.setAudioEnable(true)

    /**
     * Camera capture starts only in a meeting with video enabled; stopCamera below has no such
     * check.
     */
    fun startCamera() {
        if (meetingConfigs.commonConfig.enableVideo) {
            mediaConnection?.startCameraCapture()
        }
    }

    fun stopCamera() = mediaConnection?.stopCameraCapture()

    //切换音频输出设备
    fun changeAudioOutput(destDevice: AMRTCAudioManager.AudioDevice?) {
        // Output device changes are always applied on the main thread. A call from another thread
        // posts the change there.
        if (AMSDKSchedulerUtils.isMainThread()) {
            mediaConnection?.changeAudioOutputDevice(destDevice)
        } else {
            AMSDKSchedulerUtils.scheduleOnMainThread({
                mediaConnection?.changeAudioOutputDevice(destDevice)
            })
        }
    }

    fun isSpeakerEnabled() = mediaConnection?.isSpeakerEnabled ?: false

    /**
     * Mutes or unmutes a member. The mute or unmute event is reported, and the local mic is
     * switched only when the client is the local user. The request is always sent to the action
     * handler with the callback. For a screen-sharing client with notifyChange set, a msgType 2
     * device message carrying the mute flag is fed to the member manager first. Its device type
     * comes from the user's first device, or 3 when the list is empty or missing.
     */
    internal fun muteAudio(client: AMSDKMeetingClient, muteAudio: Boolean, callback: AMSDKActionCallBack?, notifyChange: Boolean = true) {
        val callee = client.getDisplayName()
        val clientId = client.getClientId()
        AMSDKLogger.logDebug(LOG_TAG, "muteAudio $clientId $muteAudio")

        val props = mapOf("to" to clientId,"topic" to "action","level" to "info")
        if(muteAudio) {
            AMSDKMonitor.reportEvent("conference", "mute", props)
        } else {
            AMSDKMonitor.reportEvent("conference", "umute", props)
        }
        // The local mic enable state is set from muteAudio only when the local user is passed in.
        if (memberManager.isSelf(callee)) mediaConnection?.apply { setAudioEnable(!muteAudio) }
        if (client.isScreenSharing() && notifyChange) {
            val deviceList = (client as AMSDKInternalMeetingClient).getUser()?.deviceList
            val deviceType = if (deviceList.isNullOrEmpty()) {
                3
            } else {
                deviceList[0].deviceType
            }
            memberManager.onDeviceMsg(AMSDKDeviceMsg(
                2,
                deviceType,
                false,
                null,
                client.getDisplayName(),
                false,
                muteAudio
            ), null)
        }

        meetingActionHandler?.muteMember(callee, muteAudio, callback)
    }

    /**
     * Mutes or unmutes a member's video. With video disabled for the meeting, it returns before
     * reporting or sending anything. Remote playback of the callee stops on mute and starts on
     * unmute. For the local user, a set localUpdate pushes a msgType 3 device message with the
     * vmute flag, and camera capture follows the flag. The vmute request is sent to the action
     * handler last.
     */
    internal fun muteVideo(client: AMSDKMeetingClient, muteVideo: Boolean, callback: AMSDKActionCallBack?, localUpdate: Boolean = true) {

        if(!meetingConfigs.commonConfig.enableVideo) {
            AMSDKLogger.logDebug(LOG_TAG, ("skip muteVideo, not support video"))
            return
        }

        val clientId = client.getClientId()
        AMSDKLogger.logDebug(LOG_TAG, "muteVideo $clientId $muteVideo")

        val callee = client.getDisplayName()
        val props = mapOf("to" to clientId,"level" to "info")
        if(muteVideo) {
            AMSDKMonitor.reportEvent("conference", "muteVideo", props)
        }else {
            AMSDKMonitor.reportEvent("conference", "unmuteVideo", props)
        }

        if (muteVideo) {
            if (!muteVideo && !client.isAudioEnabled()) enableVideo(callee, true)
            stopRemotePlay(callee)
        } else {
            startRemotePlay(callee)
        }

        if (memberManager.isSelf(callee)) {
            if (localUpdate) {
                val deviceList = (client as AMSDKInternalMeetingClient).getUser()?.deviceList
                val deviceType = if (deviceList.isNullOrEmpty()) {
                    3
                } else {
                    deviceList[0].deviceType
                }
                memberManager.onDeviceMsg(AMSDKDeviceMsg(
                    3,
                    deviceType,
                    false,
                    null,
                    client.getDisplayName(),
                    muteVideo
                ), null)
            }
            if (muteVideo) mediaConnection?.stopCameraCapture() else mediaConnection?.startCameraCapture()
        }
        meetingActionHandler?.vmuteMember(callee, muteVideo, callback)
    }

    /**
     * Rejects clients that are not AMSDKInternalMeetingClient through callback.onError. An
     * unpinned client has its ringing mark cleared. Hanging up a screen-sharing client tears down
     * this whole local session with realLeaveMeeting, sends no request and does not invoke the
     * callback. Any other client gets a hangupInConference report and a hangUpMember request.
     */
    internal fun hangUp(client: AMSDKMeetingClient, callback: AMSDKActionCallBack?) {
        if (client !is AMSDKInternalMeetingClient) {
            callback?.onError("client illegal with type ${client.javaClass}")
            return
        }
        if (!client.isPinned()) {
            memberManager.clearRinging(client)
        }
        if (client.isScreenSharing()) {
            realLeaveMeeting(true)
        } else {
            val props = mapOf("callee" to client.getClientId(),"level" to "info")
            AMSDKMonitor.reportAction("conference", "hangupInConference", props)
            meetingActionHandler?.hangUpMember(client, callback)
        }
    }

    /**
     * Marks the client as ringing before the request goes out. The mark is cleared only if the
     * request fails, so a successful call leaves it in place.
     */
    internal fun call(client: AMSDKMeetingClient, callType: AMSDKCallType, callback: AMSDKActionCallBack?) {
        if (client !is AMSDKInternalMeetingClient) {
            callback?.onError("client illegal with type ${client.javaClass}")
            return
        }
        memberManager.markRinging(client)
        val props = mapOf("callee" to client.getDisplayName(),"level" to "info")
        AMSDKMonitor.reportAction("conference", "callInConference", props)
        meetingActionHandler?.callMember(client, callType, object : AMSDKActionCallBack {
            override fun onSuccess() {
                callback?.onSuccess()
            }

            override fun onError(errMsg: String?) {
                callback?.onError(errMsg)
                memberManager.clearRinging(client)
            }
        })
    }

    fun isCameraOpen() = mediaConnection?.isCameraOpen ?: false

    fun getCurrentInputCameraIndex() = mediaConnection?.currentVideoInputIndex ?: -1

    internal fun isSupportVideo() = meetingConfigs.commonConfig.enableVideo

    /**
     * Rejects the switch when another switch holds the lock and the last accepted one began less
     * than 1500 ms ago. A lock older than that is taken over. Example: a switch accepted at t=0
     * whose flag was never cleared blocks a request at t=1000 but lets one through at t=1600.
     * Index -1 comes from the overload below. SwitchCameraCallback receives this manager and the
     * caller's callback.
     */
    internal fun switchCamera(index: Int, callback: AMRTCMediaFactory.SwitchDeviceCallBack?) {
        if(!meetingConfigs.commonConfig.enableVideo) {
            callback?.onDeviceSwitchCompleted(false, -1, "video not support for current meeting")
            return
        }
        val current = System.currentTimeMillis()
        if (!isSwitchingCamera.compareAndSet(false, true) && current - lastSwitchCameraTimeStamp < 1500) {
            callback?.onDeviceSwitchCompleted(false, -1, "camera is switching")
            return
        }
        lastSwitchCameraTimeStamp = current
        mediaConnection?.changeVideoInputDevice(index, SwitchCameraCallback(this, callback))
    }

    internal fun switchCamera(callback: AMRTCMediaFactory.SwitchDeviceCallBack?) {
        switchCamera(-1, callback)
    }

    internal fun startPlayAudio(filePath: String) {
        mediaConnection?.startPlayAudio(filePath)
    }

    override fun getSDKVersion(): String {
        return sdkVersion
    }

    //处理信号和媒体连接回调
    internal inner class ConferenceCallBackHandler :
        AMRTCMediaConnectionEventCallback,
        AMRTCMediaStreamController,
        AMRTCMediaStreamEventCallback,
        AMSDKClientStatusChangeListener,
        OnlineUserChangeListener,
        AMSDKClientMessageObserver {

        /**
         * Gives code that holds only the handler a way back to its enclosing manager.
         */
        internal val manager: AMSDKMeetingManagerImpl
            get() = this@AMSDKMeetingManagerImpl

        /**
         * Latest signaling channel state while joined: true after a close, false after an open.
         * The delayed task in updateSignalingState reads it.
         */
        private var signalingClosed: Boolean? = null
        private var signalingConnected: Boolean? = null

        /**
         * The delayed REJOINING check scheduled after a signaling close. At most one is pending at
         * a time.
         */
        private var pendingNotifyTask: AMSDKSchedulerUtils.AMSDKTask? = null

        /**
         * The handler is passed as the stream controller argument only when video is disabled. The
         * result is true only when video is disabled, the stream is not a shared stream, and uuid
         * belongs to an MCU client.
         */
        override fun shouldDisableVideo(uuid: String?): Boolean {
            val result = !(meetingConfigs.commonConfig.enableVideo) && !AMSDKMeetingDevice.isSharedStream(uuid) && memberManager.isMcuClient(uuid)
            AMSDKLogger.logDebug(LOG_TAG, "shouldDisableVideo $uuid $result")
            return result
        }

        override fun onClientListChanged(clientList: List<AMSDKMeetingClient>, event: AMSDKClientListEvent) {
            meetingCallback.onClientListChanged(clientList, event)
        }

        override fun onClientStatusChanged(client: AMSDKMeetingClient, status: AMSDKStatusEvent) {
            meetingCallback.onClientStatusChanged(client, status)
        }

        /**
         * Applies a member list message. msgType 0 also records the memberList progress step,
         * makes sure the publisher is online and schedules IceConnectTask on the main thread.
         * Exceptions are logged and swallowed rather than passed back to the caller of this
         * callback.
         */
        override fun onUserListChanged(msgType: Int, list: List<AMSDKUserMsg>) {
            try {
                memberManager.handleUserMsgAction(msgType, list)
                if (msgType == 0) {
                    AMSDKMonitor.recordProgress("meeting.memberList")
                    checkPublisherOnline(null)
                    AMSDKSchedulerUtils.scheduleOnMainThread(IceConnectTask(this))
                }
            } catch (err: Exception) {
                AMSDKLogger.logErrorWithThrowable(LOG_TAG, "onUserMsg ${AMSDKUserMsg.getTypeName(msgType)} error!", err)
            }
        }

        /**
         * Applies a device message. For deviceType 0 messages about the local user, msgType 2 sets
         * the mic from mute. msgType 3 toggles the local stream from vmute in a video meeting and
         * reports STATUS_VIDEO; it returns early for an unknown client. All other messages go to
         * the member manager, with isScreenShare inverted. A msgType 0 about the local user then
         * applies defaults: legacy mode mutes the mic and autoJoin false mutes video, both without
         * pushing further device messages.
         */
        override fun onDeviceChanged(deviceMsg: AMSDKDeviceMsg, isScreenShare: Boolean) {
            try {
                AMSDKLogger.logDebug(LOG_TAG, "onDeviceMsg $deviceMsg")
                val self = memberManager.isSelf(deviceMsg.uuid)
                if (deviceMsg.deviceType == 0) {
                    if (deviceMsg.msgType == 2 && self) {
                        mediaConnection?.setAudioEnable(!deviceMsg.mute)
                    } else if (deviceMsg.msgType == 3 && self) {
                        val client = memberManager.getClient(deviceMsg.uuid) ?: return
                        if (meetingConfigs.commonConfig.enableVideo) mediaConnection?.streamVideo(client.getDisplayName(), !deviceMsg.vmute)
                        meetingCallback.onClientStatusChanged(client, AMSDKStatusEvent.STATUS_VIDEO)
                    }
                    memberManager.onDeviceMsg(deviceMsg, null, !isScreenShare)
                } else {
                    memberManager.onDeviceMsg(deviceMsg, null, !isScreenShare)
                }

                if (self && deviceMsg.msgType == 0) {
                    getPublisherClient()?.let {
                        if (meetingConfigs.commonConfig.useLegacyMode) {
                            muteAudio(it, true, null, false)
                        }
                        if(!meetingConfigs.commonConfig.autoJoin) {
                            muteVideo(it, true, null, false)
                        }
                    } ?: AMSDKLogger.logDebug(LOG_TAG,"check default audio/video status failed")
                }
            } catch (err: java.lang.Exception) {
                // Failures are reported as a DeviceMsgWarn event and logged rather than rethrown.
                val props = mapOf("data" to err.localizedMessage.toString())
                AMSDKMonitor.reportEvent("conference", "DeviceMsgWarn", props)
                AMSDKLogger.logErrorWithThrowable(LOG_TAG, "onDeviceMsg error!", err)
            }
        }

        override fun onRing(isRing: Boolean) {

        }

        override fun onConnected() {
            dispatcherLeaveRoom("102", null, "meeting room destroyed")
        }

        /**
         * A signaling disconnect is only reported, and only while joined. The REJOINING switch is
         * driven by the media connection's signaling channel events instead.
         */
        override fun onDisconnected() {
            reportChannelStatus(false)
        }

        /**
         * While joined, a signaling error is first reported with error code 307. In every case it
         * then leaves with code "122", which gives SIGNALING_ERROR once joined and
         * MEDIA_SERVER_CONNECT_FAILED before.
         */
        override fun onMessage(errorMsg: String) {
            if (isMeetingJoined()) {
                val errMap = HashMap<String, String>()
                setBaseConferenceInfoForError(errMap)
                errMap["level"] = "warn"
                errMap["mtype"] = "main"
                errMap["errMsg"] = "wss断连"
                errMap["errCode"] = "307"
                AMSDKMonitor.reportError("conference", "signalError", errMap)
            }
            dispatcherLeaveRoom("122", null, errorMsg)

        }

        /**
         * Debounces signaling drops while joined. A close marks the channel closed and, unless a
         * check is already pending, schedules a main-thread check 2000 ms later. That check
         * switches to STATUS_REJOINING if the channel is still closed. An open cancels the pending
         * check and sets STATUS_JOINED. Example: a close at 0 ms and an open at 1500 ms leave
         * JOINED. A close with no open by 2000 ms gives REJOINING, and a later open returns to
         * JOINED.
         */
        private fun updateSignalingState(disconnected: Boolean) {
            if (!isMeetingJoined()) {
                return
            }
            signalingClosed = disconnected
            if (disconnected) {
                if (pendingNotifyTask != null && pendingNotifyTask?.isDisposed() != true) {
                    return
                }
                pendingNotifyTask = AMSDKSchedulerUtils.scheduleOnMainThread({
                    if (signalingClosed == true) {
                        meetingStatus = AMSDKMeetingStatus.STATUS_REJOINING
                    }
                }, 2000L)
            } else if (signalingConnected != true) {
                pendingNotifyTask?.dispose()
                pendingNotifyTask = null
                meetingStatus = AMSDKMeetingStatus.STATUS_JOINED
            }
        }

        /**
         * Drives the media side of joining. Connected creates and initializes the local stream
         * with this handler as its callback. NegotiationSuccess marks the publisher online,
         * records the session id and completes the join. NegotiationFailed always tries an ICE
         * restart, while a data channel failure restarts ICE only in a joined non-MCU meeting.
         * Signaling channel open and close events feed updateSignalingState.
         */
        override fun onRTCConnectionEvent(event: AMRTCMediaConnectionEvent) {
            AMSDKLogger.logDebug(LOG_TAG, "onRTCConnectionEvent $event")

            when (event) {
                AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventConnected -> {
                    // The local stream always carries audio, carries video only in a video
                    // meeting, is keyed by the publisher's display name, and takes its size and
                    // frame rate from MediaConfigureParamters.
                    val options = AMRTCMediaStreamOptions.Builder().audio(true).video(meetingConfigs.commonConfig.enableVideo).id(getPublisherClient()?.getDisplayName()).vHeight(MediaConfigureParamters.getConfigVideoHeight()).vWidth(MediaConfigureParamters.getConfigVideoWidth()).vFps(MediaConfigureParamters.getConfigVideoFps()).local(true).build()
                    AMRTCMediaStream(options, this).initStream(mediaConnection)
                }
                AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventMediaNegotiationSuccess -> {
                    checkPublisherOnline(null)
                    mediaConnection?.sessionId?.let { AMSDKMonitor.setSessionId(it) }
                    onJoinedMeeting()
                }
                AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventMediaNegotiationFailed -> {
                    mediaConnection?.connectIceRestart()
                }
                AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventDataChannelConnectedFailed -> {
                    if (!isMCU() && isMeetingJoined()) {
                        mediaConnection?.connectIceRestart()
                        return
                    }
                }
                AMRTCMediaConnectionEvent.AMRTCMediaConnectionSignalingChannelStateOpen -> {
                    AMSDKMonitor.recordProgress("meeting.iceConnect")
                    updateSignalingState(false)
                }
                AMRTCMediaConnectionEvent.AMRTCMediaConnectionSignalingChannelStateClose -> {
                    updateSignalingState(true)
                }
                else -> {
                }

            }
        }

        /**
         * Only CreateSuccess is handled. The local stream is published, the publisher is marked
         * online with it, and a msgType 5 device message for the local uuid records whether video
         * is shown. Video is shown unless the stream's client is screen sharing, in which case
         * autoJoin decides.
         */
        override fun onMediaStreamChange(stream: AMRTCMediaStream, state: AMRTCMediaStreamState) {
            AMSDKLogger.logDebug("AMSDKMeetingManager","onMediaStreamChange $state  streamId:${stream.streamId}")
            when (state) {
                AMRTCMediaStreamState.AMRTCMediaStreamStateCreateSuccess -> {
                    mediaConnection?.publishStream(stream)
                    checkPublisherOnline(stream)

                    val client = memberManager.getClient(stream.streamId)
                    val hasVideo = if (client == null || !client.isScreenSharing()) true else meetingConfigs.commonConfig.autoJoin
                    val deviceMsg = AMSDKDeviceMsg(5, 3, false, null, memberManager.getSelfUuid(), !hasVideo, false, hasVideo)

                    memberManager.onDeviceMsg(deviceMsg, stream, false)
                }
                else -> {

                }
            }

        }

        override fun onCameraEvent(cameraEvent: AMRTCMediaStreamEventCallback.CameraEvent?) {
            when (cameraEvent) {
                AMRTCMediaStreamEventCallback.CameraEvent.CameraError -> {
                    AMSDKMonitor.reportEvent("conference", "OpenLocalCameraWarn", null)
                }
                else -> {
                }
            }
        }

        override fun onStreamEvent(event: AMRTCMediaStreamEvent, mediaStream: AMRTCMediaStream) {
            when (event) {
                // A remote stream is subscribed as soon as it appears. A plain stream (not
                // content, not screen share, not MCU) with no known client, seen while recording
                // is enabled, is added as an inner member through msgType 2 of onUserListChanged.
                // This is skipped when the stream id contains "freeswitch".
                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamAdded -> {
                    AMSDKLogger.logDebug(LOG_TAG, "on remote stream add ${mediaStream.streamId}")
                    mediaConnection?.subscribeStream(mediaStream)
                    if (!AMSDKMeetingDevice.isContentStream(mediaStream.streamId) && !AMSDKMeetingDevice.isScreenShare(mediaStream.streamId)) {
                        if (memberManager.getClient(mediaStream.streamId) == null && meetingConfigs.commonConfig.recordingEnabled && !AMSDKMeetingDevice.isContentStream(mediaStream.streamId) && !AMSDKMeetingDevice.isScreenShare(mediaStream.streamId) && !memberManager.isMcuClient(mediaStream.streamId)) {
                            val streamId = mediaStream.streamId
                            if (streamId != null && !streamId.contains("freeswitch")) {
                                meetingCallbackHandler.onUserListChanged(
                                    2, listOf(AMSDKUserMsg(mediaStream.streamId, null, AMSDKMemberType.MEMBER_INNER, "normal"))
                                )
                            }
                        }
                    }
                }
                // Playback stops and the subscription ends first. Screen-share and MCU clients are
                // removed through their own member manager calls and return. All other streams,
                // including unknown ids, produce a msgType 1 device message.
                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamRemoved -> {
                    AMSDKLogger.logDebug(LOG_TAG, "on remote stream remove ${mediaStream.streamId}")
                    stopRemotePlay(mediaStream.streamId)
                    mediaConnection?.unsubscribeStream(mediaStream)
                    val client = memberManager.getClient(mediaStream.streamId)
                    if (client != null) {
                        when (client.getClientType()) {
                            AMSDKClientType.TYPE_SCREEN_SHARE -> {
                                memberManager.onScreenShareStop(mediaStream)
                                return
                            }
                            AMSDKClientType.TYPE_MCU -> {
                                memberManager.removeStreamClient(mediaStream)
                                return
                            }
                            else -> {
                            }
                        }
                    }
                    val device = getDeviceType(mediaStream)
                    val deviceMsg = AMSDKDeviceMsg(1, device, false, null, mediaStream.streamId)
                    memberManager.onDeviceMsg(deviceMsg, mediaStream)
                }
                // Receive and NotReceive are ignored before joining and for unknown clients. For
                // clients not sharing a screen, they push a msgType 5 message whose last flag is
                // true on receive and false on not-receive, with the client's pinned state as the
                // third argument. The caller hears onClientChanged either way.
                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamReceive -> {
                    if (!isMeetingJoined()) return
                    val client = memberManager.getClient(mediaStream.streamId) ?: return

                    if (!client.isScreenSharing()) {
                        val device = getDeviceType(mediaStream)
                        val deviceMsg = AMSDKDeviceMsg(5, device, false, null, mediaStream.streamId, false, false, true)
                        memberManager.onDeviceMsg(deviceMsg, mediaStream, client.isPinned())
                    }
                    meetingCallback.onClientChanged(client, true)
                }
                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamNotReceive -> {
                    if (!isMeetingJoined()) return

                    val client = memberManager.getClient(mediaStream.streamId) ?: return

                    if (!client.isScreenSharing()) {
                        val device = getDeviceType(mediaStream)
                        val deviceMsg = AMSDKDeviceMsg(5, device, false, null, mediaStream.streamId, false, false, false)
                        memberManager.onDeviceMsg(deviceMsg, mediaStream, client.isPinned())
                    }
                    meetingCallback.onClientChanged(client, false)
                }
                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamUnSubscribed -> {
                    handleUnSubscribe(mediaStream)
                }
                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamSubscribed -> {
                    handleSubscribe(mediaStream)
                }
                // Combines the stream's status string and grade into a quality via
                // resolveNetworkQuality, then pushes a msgType 7 device message.
                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventNetWeak -> { //单个用户的网络状态变化
                    val status: AMSDKNetworkStatus = parseNetStatus(mediaStream.netStatus)
                    val quality: AMSDKNetworkQuality = resolveNetworkQuality(mediaStream.netGrade, status)
                    val device = getDeviceType(mediaStream)
                    val deviceMsg = AMSDKDeviceMsg(7, device, false, null, mediaStream.streamId, false, false, false, false, false, quality, status)
                    memberManager.onDeviceMsg(deviceMsg, mediaStream)
                }
                // Takes the quality from the grade alone and keeps the client's last known status,
                // which is NORMAL for unknown clients.
                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventNetGrade -> { //单个用户的网络评分变化
                    val client = memberManager.getClient(mediaStream.streamId)
                    val quality: AMSDKNetworkQuality = toNetworkQuality(mediaStream.netGrade)
                    val device = getDeviceType(mediaStream)
                    val status: AMSDKNetworkStatus = client?.getNetworkStatus() ?: AMSDKNetworkStatus.NORMAL
                    val deviceMsg = AMSDKDeviceMsg(7, device, false, null, mediaStream.streamId, false, false, false, false, false, quality, status)
                    memberManager.onDeviceMsg(deviceMsg, mediaStream)
                }
                else -> {

                }
            }
        }

        override fun onData(data: String?) {
            AMSDKLogger.logDebug(LOG_TAG, "on data $data")
        }

        /**
         * Reports every hang-up. Before joining, any reason leaves with "120", which ends as
         * NORMAL_QUIT. Once joined, reasons map to leave codes: 200 to "103" (HANGUP_BY_SERVER),
         * 606 to "106" (HANGUP_BY_SELF), 601 to 603 to "123" to "125" (ICE_CONNECT_FAILED), and
         * 10001 or 10002 to "121" (SIGNALING_CONNECT_FAILED). Any other reason while joined is
         * logged and reported, and the meeting continues.
         */
        override fun onHangUp(reason: Int, msg: String?) {
            AMSDKLogger.logError(LOG_TAG, "onhangup $reason and $msg")
            val props = HashMap<String,String>()
            props["level"] = "info"
            props["isEnteringMeeting"] = if(isMeetingJoined()) "1" else "0"
            props["code"] = reason.toString()
            props["reason"] = msg ?:""
            AMSDKMonitor.reportEvent("conference","hangup",props)

            if(!isMeetingJoined()) {
                dispatcherLeaveRoom("120",reason.toString(), msg)
                return
            }
            val leaveCode = when(reason) {
                200 -> "103"
                606 -> "106"
                601 -> "123"
                602 -> "124"
                603 -> "125"
                10001,10002 -> "121"
                else -> null
            }
            leaveCode?.let { dispatcherLeaveRoom(it,reason.toString(),msg) }
        }

        /**
         * Only refuseType 2 is passed on, as onLeft; the meeting status is not changed here.
         */
        override fun onWebRtcMsg(refuseType: Int) {
            if (refuseType == 2) {
                meetingCallback.onLeft()
            }
        }

        /**
         * Every signaling error ends the meeting through code "108", with the numeric code kept as
         * the original code.
         */
        override fun onSignalError(code: Int, msg: String?) {
            AMSDKLogger.logError(LOG_TAG, "onSignalError $code")
            val props = HashMap<String,String>()
            props["level"] = "error"
            props["isEnteringMeeting"] = if(isMeetingJoined()) "1" else "0"
            props["errCode"] = code.toString()
            AMSDKMonitor.reportEvent("conference","signalError",props)

            dispatcherLeaveRoom("108", code.toString(), msg)
        }

        /**
         * Passes the online member count from the member manager to the media connection.
         */
        override fun onOnlineUserChanged(count: Int) {
            mediaConnection?.updateOnlineUsers(count)
        }

    }

    /**
     * Reports the status channel state only while joined; onDisconnected passes false.
     */
    private fun reportChannelStatus(connecting: Boolean) {
        if(!isMeetingJoined()) {
            return
        }
        val props = mapOf("connecting" to connecting.toString())
        AMSDKMonitor.reportEvent("conference","statusChannelStatus",props)
    }

    /**
     * Arms the join timeout on the IO scheduler. 60000 ms after realJoinMeeting, a meeting that is
     * not yet JOINED or REJOINING leaves with code "100" (JOIN_MEETING_TIMEOUT), and a timeout
     * error is reported. That leave then runs on the IO thread. The task is disposed by
     * onJoinedMeeting and realLeaveMeeting.
     */
    private fun startJoinRoomTimeoutTask() {
        joinRoomTask = AMSDKSchedulerUtils.scheduleOnIo({
            if (!isMeetingJoined()) {
                dispatcherLeaveRoom("100", null, "join meeting timeout")
                reportTimeOutError()
            }
        }, 60000L)
    }

    /**
     * Runs after the leave, when the status is already ERROR, so isEnteringMeeting is reported as
     * "0".
     */
    private fun reportTimeOutError() {
        val errMap = mutableMapOf<String, String>()
        setBaseConferenceInfoForError(errMap)
        errMap["errMsg"] = "timeout"
        AMSDKMonitor.reportError("conference","signalError",errMap)
    }

    /**
     * Shared fields of error reports. isEnteringMeeting is "1" while joined or rejoining. Callers
     * may overwrite level afterwards, as onMessage does with "warn".
     */
    private fun setBaseConferenceInfoForError(errorMap: MutableMap<String, String>) {
        errorMap["level"] = "error"
        errorMap["module"] = "conference"
        errorMap["isEnteringMeeting"] = if(isMeetingJoined()) "1" else "0"
    }

    /**
     * Disposes a pending timeout and drops the reference; with no task set, it does nothing.
     */
    private fun stopJoinRoomTimeoutTask() {
        joinRoomTask?.apply {
            if (!isDisposed()) {
                dispose()
            }
            joinRoomTask = null
        }
    }

    private fun reportLeaveRoomToMonitor(leaveRoomCode: String, errCode:String?, errMsg: String?) {
        val map = mapOf("causeCode" to leaveRoomCode, "originalCode" to errCode, "errMsg" to errMsg)
        AMSDKMonitor.reportAction("conference","leaveRoom",map)
    }

    /**
     * Completes the join once. Only when the status is not already JOINED or REJOINING does it
     * print the join progress, disable the monitor and set JOINED. It then notifies the caller,
     * starts camera auto-handling if configured, disarms the timeout and reports enterRoom. A
     * repeat negotiation success, for example after an ICE restart while REJOINING, does nothing.
     */
    private fun onJoinedMeeting() {
        val joined = isMeetingJoined()
        AMSDKLogger.logDebug(LOG_TAG, "onJoinedMeeting $joined")
        if (!joined) {
            AMSDKMonitor.checkAndPrintJoinProcess()
            AMSDKMonitor.setEnabled(false)
            meetingStatus = AMSDKMeetingStatus.STATUS_JOINED
            meetingCallback.onJoined()
            if (meetingConfigs.monitorScreenForCamera) {
                (AMSDKDeviceManager.getManager(meetingConfigs.context) as AMSDKDeviceManagerImpl).startAutoCameraStatusHandle()
            }
            stopJoinRoomTimeoutTask()
            reportJoinRoomSuccessToMonitor()
        }
    }

    private fun reportJoinRoomSuccessToMonitor() {
        val map = mapOf("level" to "info")
        AMSDKMonitor.reportAction("conference","enterRoom",map)
    }

    /**
     * Device type 1 for MCU streams and 0 otherwise, used by the stream-driven device messages.
     */
    private fun getDeviceType(stream: AMRTCMediaStream): Int {
        if (memberManager.isMcuClient(stream.streamId)) return 1
        return 0
    }

    /**
     * Content streams remove their stream client. Screen-share streams stop the share and report
     * it against the sharer's uuid. Other streams are left unchanged.
     */
    private fun handleUnSubscribe(stream: AMRTCMediaStream) {
        val client = memberManager.getClient(stream.streamId)
        AMSDKLogger.logDebug("AMSDKMeetingManager","handleSubscribe client:${client?.getDisplayName()} stream")
        if (AMSDKMeetingDevice.isContentStream(stream.streamId)) {
            memberManager.removeStreamClient(stream)
        } else if (AMSDKMeetingDevice.isScreenShare(stream.streamId)) {
            memberManager.onScreenShareStop(stream)
            reportShareInConference(memberManager.getUuidFromFeedId(stream.streamId),false)
        }
    }

    /**
     * Attaches the stream to its client if one is known. Content streams add a stream client, and
     * screen-share streams start a share and report it. Every other stream pushes a msgType 5
     * message with the last flag true and, for a known client, notifies the caller.
     */
    private fun handleSubscribe(stream: AMRTCMediaStream) {
        val client = memberManager.getClient(stream.streamId)
        AMSDKLogger.logDebug("AMSDKMeetingManager","handleSubscribe client:${client?.getDisplayName()} stream:${stream.streamId}")
        client?.setMediaStream(stream)
        if (AMSDKMeetingDevice.isContentStream(stream.streamId)) {
            memberManager.addStreamClient(stream)
        } else if (AMSDKMeetingDevice.isScreenShare(stream.streamId)) {
            memberManager.onScreenShareStart(stream)
            reportShareInConference(memberManager.getUuidFromFeedId(stream.streamId),true)
        } else {
            val streamId = stream.streamId
            val device = getDeviceType(stream)
            val deviceMsg = AMSDKDeviceMsg(
                5, device,
                false, null, streamId, false, false, true
            )
            memberManager.onDeviceMsg(deviceMsg, stream)
            client?.let {
                meetingCallback.onClientChanged(it, true)
            }
        }
    }

    /**
     * A share from an id that is a meeting member is only logged. An id that is not a member is
     * reported as projectLoaded with that id.
     */
    private fun reportShareInConference(source: String, share: Boolean) {
        if(memberManager.hasMember(source)) {
            AMSDKLogger.logDebug("AMSDKMeetingManager","share with conference module not projector directly")
            return
        }
        val props = HashMap<String,String>()
        props["level"] = "info"
        props["projectId"] = source
        AMSDKMonitor.reportEvent("conference","projectLoaded",props)
    }

    /**
     * Makes sure the local publisher is present as online. A pinned publisher needs nothing.
     * Otherwise a msgType 0 device message is synthesized for it, with the device type from its
     * first device or 0, and autoJoin deciding the video and vmute flags. A publisher of any other
     * class, or none, is only logged.
     */
    private fun checkPublisherOnline(stream: AMRTCMediaStream?) {
        val client = getPublisherClient()
        if (client is AMSDKMeetingClientImpl) {
            if (client.isPinned()) {
                AMSDKLogger.logDebug(LOG_TAG, "check offline status success, publisher online")
            } else {
                val deviceList = client.getUser()?.deviceList
                val deviceType = if (deviceList.isNullOrEmpty()) {
                    0
                } else {
                    deviceList[0].deviceType
                }
                val hasVideo = meetingConfigs.commonConfig.autoJoin
                val deviceMsg = AMSDKDeviceMsg(
                    0, deviceType, hasVideo,
                    null, client.getDisplayName(), !hasVideo, false, hasVideo,
                    false, false
                )
                memberManager.onDeviceMsg(deviceMsg, stream, false)
            }
        } else {
            AMSDKLogger.logWarn(LOG_TAG, "check offline status failed, no publisher")
        }
    }

    /**
     * DISCONNECT always gives GRADE_ZERO. NORMAL raises a grade whose ordinal is below the default
     * quality up to the default. WEAK keeps grades whose ordinal is below the default and replaces
     * any other grade with GRADE_TWO. Example with status WEAK: grade 1 stays GRADE_ONE if its
     * ordinal is below the default, while a grade at or above the default becomes GRADE_TWO.
     */
    private fun resolveNetworkQuality(netGrade: Int, netStatus: AMSDKNetworkStatus): AMSDKNetworkQuality {
        return if (netStatus == AMSDKNetworkStatus.DISCONNECT) {
            AMSDKNetworkQuality.GRADE_ZERO
        } else if (AMSDKNetworkStatus.NORMAL == netStatus) {
            val calculate = toNetworkQuality(netGrade)
            if (calculate.ordinal < AMSDKMeetingClient.defaultNetworkQuality().ordinal) AMSDKMeetingClient.defaultNetworkQuality() else calculate
        } else {
            val calculate = toNetworkQuality(netGrade)
            if (calculate.ordinal >= AMSDKMeetingClient.defaultNetworkQuality().ordinal) AMSDKNetworkQuality.GRADE_TWO else calculate
        }
    }

    /**
     * Any string other than "DISCONNECTED" or "WEAK", including unknown values, is treated as
     * NORMAL.
     */
    private fun parseNetStatus(netStatus: String): AMSDKNetworkStatus {
        return when (netStatus) {
            "DISCONNECTED" -> AMSDKNetworkStatus.DISCONNECT
            "WEAK" -> AMSDKNetworkStatus.WEAK
            else -> AMSDKNetworkStatus.NORMAL
        }
    }

    /**
     * Grades 0 to 5 map one to one; any other number falls back to the client default quality.
     */
    private fun toNetworkQuality(qulity: Int): AMSDKNetworkQuality {
        return when (qulity) {
            1 -> AMSDKNetworkQuality.GRADE_ONE
            2 -> AMSDKNetworkQuality.GRADE_TWO
            3 -> AMSDKNetworkQuality.GRADE_THREE
            4 -> AMSDKNetworkQuality.GRADE_FOUR
            5 -> AMSDKNetworkQuality.GRADE_FIVE
            0 -> AMSDKNetworkQuality.GRADE_ZERO
            else -> AMSDKMeetingClient.defaultNetworkQuality()
        }
    }

    /**
     * Tracks which client gets HD video on the current connection. It holds its own references,
     * set by bind in initMediaConnection. unbind drops the connection and the HD choice but keeps
     * the member manager.
     */
    private inner class AMSDKHDManager {

        /**
         * Read by the stats listener to name the HD client; null when HD is off or after unbind.
         */
        var hdClientId: String? = null
            private set
        private var mediaConnection: AMRTCMediaConnection? = null
        private var memberManager: AMSDKMemberManager? = null

        /**
         * Enabling stores the id and requests HD for it. Disabling clears the id and requests HD
         * for the local uuid instead. Before bind or after unbind, only the stored id changes.
         */
        fun setHdEnabled(clientId: String?, enable: Boolean) {
            if (enable) {
                hdClientId = clientId
                mediaConnection?.enableHDVideo(clientId)
            } else {
                hdClientId = null
                mediaConnection?.enableHDVideo(memberManager?.getSelfUuid())
            }
        }

        fun bind(mediaConnection: AMRTCMediaConnection?, memberManager: AMSDKMemberManager) {
            this.mediaConnection = mediaConnection
            this.memberManager = memberManager
        }

        fun unbind() {
            this.mediaConnection = null
            hdClientId = null
        }
    }
}
