/*
 * Runs meeting initialization over a WebSocket message channel. It checks the config, opens the
 * channel, and then, when the channel's onChannelClosed observer callback fires, runs an ordered
 * RxJava chain: register, reconnect, fetch ICE servers, pick one, load meeting info, then load the
 * device media config. Each step reads and writes the shared InitializeResult, so later steps
 * depend on fields filled by earlier ones. Channel and chain outcomes reach the caller through
 * DelegateCallBack, which records completion and silences the caller after cancel(). initialize
 * must run first, because cancel and the observer callbacks use lateinit state that it sets.
 */
package com.obravex.meeting.impl.initialize

import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.obravex.mediasdk.connection.AMRTCIceServer
import com.obravex.meeting.api.network.AMSDKResultCallBack
import com.obravex.meeting.impl.entity.AMSDKMeetingInfo
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.loggor.InternalDefaultLoggerPrinter
import com.obravex.meeting.impl.status.AMSDKChannelMsgBody
import com.obravex.meeting.impl.status.AMSDKChannelObserver
import com.obravex.meeting.impl.status.AMSDKEcologyClientMessageBridgeImpl
import com.obravex.meeting.impl.status.AMSDKMessageCallBack
import com.obravex.meeting.impl.status.AMSDKMessageChannel
import com.obravex.meeting.impl.status.AMSDKWSMessageResponse
import com.obravex.meeting.impl.status.AMSDKWebSocketMessageChannel
import com.obravex.meeting.impl.utils.AMSDKInternalMeetingConfigs
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.map

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Acts both as the initializer and as an observer of the channel it creates. Its channel callbacks
 * are what move initialization past the connect step.
 */
internal class AMSDKWebSocketMeetingInitializer : AMSDKMeetingInitializer(), AMSDKChannelObserver {

    private val logTag = "AMSDKWebSocketInitializer"
    /**
     * Set by cancel(). Pending steps and callbacks check it and stop without reporting.
     */
    private var cancelled = false
    /**
     * Set by DelegateCallBack on success or failure. cancel() reads it to skip disconnecting a
     * channel whose outcome was already reported.
     */
    private var finished = false
    /**
     * Holds the subscription of the registration chain so that cancel() can dispose it.
     */
    private var connectDisposable: Disposable? = null
    private lateinit var meetingConfig: IAMSDKWSMeetingConfig
    private lateinit var initialResult: InitializeResult
    /**
     * Assigned in connectChannel before the channel connects. It is later sent in the register
     * message, passed to the bridge and used as bizExtra.
     */
    private lateinit var userToken: String
    private lateinit var initCallback: DelegateCallBack

    override fun initialize(
        config: IAMSDKBaseMeetingConfig,
        callback: InitializeCallBack
    ) {
        // A config of another type is rejected through the raw callback, because the delegate is
        // only built inside prepareConfig.
        if (config !is IAMSDKWSMeetingConfig) {
            callback.onFailure("1120", "nonsupport init method")
            return
        }
        if (!prepareConfig(config, callback)) {
            return
        }
        // Permissions are checked only when commonConfig.debugMode is true. If that check fails,
        // initialization stops here.
        val needCheckMic: Boolean = config.getCommonConfig().debugMode
        if (needCheckMic) {
            if (!checkPermissions(config.getCommonConfig(), callback)) {
                return
            }
        }

        val meetingToken : String = this.meetingConfig.getMeetingToken()
        val domain: String = this.meetingConfig.getMeetingDomain()
        connectChannel(meetingToken, domain)
    }

    private fun connectChannel(
        token: String,
        domain: String
    ) {
        if (cancelled) {
            return
        }
        val enableHttps: Boolean = meetingConfig.getCommonConfig().screenShare
        val channelUrl = if (enableHttps)
            "https://$domain/aliyunmeeting/websocket/channelwithauth"
        else
            "http://$domain/aliyunmeeting/websocket/channelwithauth"

        val messageChannel = AMSDKWebSocketMessageChannel(
            initialResult.meetingConfigs.okHttpClient,
            channelUrl,
            meetingConfig.getMemberUuid(),
            token
        )
        userToken = token
        // The same token is also stored as tenantId in the internal configs.
        initialResult.meetingConfigs.tenantId = userToken
        initialResult.messageChannel = messageChannel
        // The observer is added before connect(), so that callbacks raised during connecting
        // already reach this instance.
        messageChannel.addObserver(this)
        messageChannel.connect()
    }

    private fun prepareConfig(
        meetingConfig: IAMSDKWSMeetingConfig,
        callBack: InitializeCallBack
    ): Boolean {
        // Flags are reset and a fresh InitializeResult is built, so calling initialize again
        // starts from clean state instead of reusing the previous attempt's channel or handlers.
        cancelled = false
        finished = false
        initCallback = DelegateCallBack(callBack)

        val internalConfig = AMSDKInternalMeetingConfigs()
        internalConfig.commonConfig = meetingConfig.getCommonConfig()
        internalConfig.silentMode = true
        initialResult = InitializeResult(internalConfig)
        this.meetingConfig = meetingConfig
        if (cancelled) {
            return false
        }

        val wsConfig: IAMSDKWSMeetingConfig = meetingConfig
        // A null or empty token or domain fails with code 1120 through the delegate and stops
        // initialization.
        if (wsConfig.getMeetingToken().isNullOrEmpty() || wsConfig.getMeetingDomain().isNullOrEmpty()) {
            initCallback.onFailure(
                "1120",
                "meetingToken or meetingDomain should not be empty"
            )
            return false
        }
        return true
    }

    override fun cancel() {
        // The flag is set before anything else, so subscriber and delegate callbacks that run
        // during or after teardown return without reporting.
        cancelled = true
        connectDisposable?.dispose()
        // Drops the caller's callback reference inside the delegate, so no later result can reach
        // it.
        initCallback.onCancel()
        // The channel is only disconnected when no success or failure has been reported yet.
        // Either way the reference is cleared.
        if (!finished) {
            initialResult.messageChannel?.disconnect(false)
        }
        initialResult.messageChannel = null
    }

    /**
     * Starts the registration chain whenever the channel reports this event, unless cancelled.
     */
    override fun onChannelClosed() {
        AMSDKLogger.logDebug(logTag, "onConnected")
        if (cancelled) {
            return
        }
        // If the channel reference was cleared, for example by cancel() or by a new prepareConfig,
        // the attempt fails with code 122.
        val messageChannel = initialResult.messageChannel ?: let {
            initCallback.onFailure("122", "message channel is null while start register")
            return
        }

        // Built with appointmentId 0. The real id is set on it after meeting info has filled
        // initialResult.meetingConfigs.
        val meetingActionHandler = AMSDKEcologyClientMessageBridgeImpl(
            messageChannel,
            0L,
            null,
            userToken
        )

        initialResult.actionHandler = meetingActionHandler
        // The steps run strictly in order, each flatMap waiting for the previous Observable to
        // emit. An error at any step skips the remaining steps and goes straight to the error
        // handler below.
        connectDisposable = Observable.just(messageChannel)
            .flatMap {
                sendRegisterMsg(it)
            }
            .map {
                // The channel is reconnected only after registration has succeeded. The value
                // emitted here is not used by the next step.
                messageChannel.reconnect()
            }
            .flatMap {
                // The ICE list feeds queryBestIceServer, and its result becomes the iceResult used
                // to build the meeting-info parameters.
                queryIceServerCandidates(meetingConfig)
            }.flatMap { iceServers ->
                queryBestIceServer(meetingConfig, iceServers)
            }.flatMap { iceResult ->
                queryMeetingInfo(meetingConfig, iceResult)
            }.flatMap {
                val actionHandler = initialResult.actionHandler
                // This runs only after queryMeetingInfo has stored appointmentId. A null id falls
                // back to 0.
                actionHandler?.setAppointmentId(
                    initialResult.meetingConfigs.appointmentId ?: 0L)

                fetchDeviceMediaConfigs(meetingConfig.getUserId())
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // On success the initializer stops observing the channel before passing the filled
                // InitializeResult to the caller on the main thread.
                initialResult.messageChannel?.removeObserver(this)
                initCallback.onSuccess(this.meetingConfig, initialResult)
            }, { throwable ->
                if (cancelled) {
                    return@subscribe  // skip cancelled call
                }
                // An InitializeException keeps its own code and falls back to localizedMessage
                // when it has no message. Any other error is reported as 1123.
                if (throwable is InitializeException) {
                    initCallback.onFailure(
                        throwable.initErrCode,
                        throwable.initErrMessage ?: throwable.localizedMessage
                    )
                } else {
                    initCallback.onFailure("1123", throwable.message ?: "init failed ${throwable.localizedMessage}")
                }
                AMSDKLogger.logDebug(logTag, "on init Failed, ${throwable.message}")
                // Failed attempts disconnect the channel. Cancelled attempts skip this, since
                // cancel() handles the disconnect itself.
                initialResult.messageChannel?.disconnect(false)
            })
    }

    /**
     * Sends a "register" message carrying userToken. Success emits once. Failure becomes an
     * InitializeException with code 126 that includes the channel's code and message.
     */
    private fun sendRegisterMsg(messageChannel: AMSDKMessageChannel): Observable<Any> {
        return createWrapObservable { emitter ->
            messageChannel.sendMessage(
                AMSDKChannelMsgBody(
                    "wsmessage", "register",
                    map {
                        "token" to userToken
                    }
                ), object : AMSDKMessageCallBack {
                    override fun onSuccess(msgId: String?) {
                        // The id passed to onSuccess is handled as a JSON payload, and the logger
                        // is configured from it before the chain continues.
                        handleSlsInfo(msgId)
                        emitter.onNext(1)
                    }

                    override fun onFailure(errCode: String, errMsg: String) {
                        emitter.onError(
                            InitializeException(
                                "126",
                                "register message channel failed, code:$errCode, msg:$errMsg"
                            )
                        )
                    }
                })

        }
    }

    /**
     * Reads the "slsInfo" field from the JSON text and passes it to configure() when the logger
     * printer is an InternalDefaultLoggerPrinter. Warning 1104 is reported when the text or field
     * is missing, the printer is of another type, or configure returns false.
     */
    private fun handleSlsInfo(slsInfo: String?) {
        slsInfo?.let { JSON.parseObject(it).getString("slsInfo") }?.let {
            val success =
                (meetingConfig.getCommonConfig().loggerPrinter as? InternalDefaultLoggerPrinter)?.configure(
                    it
                ) ?: false
            if (!success) {
                AMSDKMonitor.reportEvent(
                    module = "conference",
                    event = "initWarn",
                    map = mapOf(
                        "warnCode" to "1104",
                        "warnMsg" to "get sls token info failed, $slsInfo"
                    )
                )
            }
        } ?: run {
            AMSDKMonitor.reportEvent(
                module = "conference",
                event = "initWarn",
                map = mapOf(
                    "warnCode" to "1104",
                    "warnMsg" to "get sls token info failed, $slsInfo"
                )
            )
        }
    }

    /**
     * Incoming messages during initialization are only logged and do not affect the chain.
     */
    override fun onWsMessage(type: String, message: AMSDKWSMessageResponse, from: String) {
        AMSDKLogger.logDebug(logTag, "onReceived type:$type content:${message.data} from:$from")
    }

    override fun onTopicError(errorMsg: String) {
        AMSDKLogger.logDebug(logTag, "onDisconnect msg:$errorMsg")
        // Reported through the delegate, so this also marks the attempt finished. The caller sees
        // nothing if the attempt was already cancelled.
        initCallback.onFailure("122", errorMsg)
    }

    /**
     * Requests the ICE server list through the action handler. A null list is emitted as an empty
     * list, and an error becomes an InitializeException that carries the server's code and
     * message.
     */
    private fun queryIceServerCandidates(config: IAMSDKWSMeetingConfig): Observable<List<AMRTCIceServer>> {
        return createWrapObservable { emitter ->
            AMSDKMonitor.recordProgress(
                progress = "meeting.detectIceServer.getIceServerList"
            )

            initialResult.actionHandler?.getIceServerList(
                mapOf(
                    "sdkVersion" to "1.0.0.4",
                    "sysUserId" to config.getUserId()
                ),
                object : AMSDKResultCallBack<List<AMRTCIceServer>>() {
                    override fun onSuccess(result: List<AMRTCIceServer>?) {
                        AMSDKMonitor.recordProgress(
                            progress = "meeting.detectIceServer.getIceServerList",
                            result = true
                        )
                        emitter.onNext(result ?: listOf())
                    }

                    override fun onError(errCode: String, errMsg: String?) {
                        AMSDKMonitor.recordProgress(
                            progress = "meeting.detectIceServer.getIceServerList",
                            result = false
                        )
                        emitter.onError(InitializeException(errCode, errMsg))
                    }
                }) ?: { emitter.onNext(emptyList()) }
        }
    }

    private fun queryMeetingInfo(
        config: IAMSDKWSMeetingConfig,
        iceResult: IceDetectResult?
    ): Observable<Any> {
        AMSDKLogger.logDebug(
            logTag,
            "buildBizParamsWithMeetingInfo iceResult:$iceResult ${JSON.toJSONString(iceResult)}"
        )
        AMSDKMonitor.recordProgress(
            progress = "meeting.getMeetingInfo"
        )
        return createWrapObservable { emitter ->
            val iceServerStr = iceResult?.let {
                JSON.toJSONString(
                    map {
                        "id" to it.localIp
                        "iceServers" to listOf(
                            mapOf(
                                Pair("password", it.iceRtt?.firstOrNull()?.password),
                                Pair("urls", it.iceRtt?.firstOrNull()?.urls),
                                Pair("username", it.iceRtt?.firstOrNull()?.username)
                            )
                        )
                    }
                )
            }
            val bizParams: Map<String, String?> = mapOf(
                "iceServers" to iceServerStr,
                "userId" to config.getUserId()
            )

            initialResult.actionHandler?.getMeetingInfo(
                meetingConfig.getCommonConfig().meetingId,
                meetingConfig.getMemberUuid(),
                bizParams,
                object : AMSDKResultCallBack<AMSDKMeetingInfo>() {
                    override fun onSuccess(result: AMSDKMeetingInfo?) {
                        // A null meeting info is treated as error 104, not as success.
                        if (result == null) {
                            emitter.onError(
                                InitializeException(
                                    "104",
                                    "get empty meeting info"
                                )
                            )
                            AMSDKMonitor.recordProgress(
                                progress = "meeting.getMeetingInfo",
                                result = false
                            )
                            return
                        }
                        AMSDKMonitor.recordProgress(
                            progress = "meeting.getMeetingInfo",
                            result = true
                        )
                        // MCU mode is chosen from mcuAppointmentId: 0 gives false and 7 gives
                        // true.
                        val mcuMode: Boolean = result.mcuAppointmentId > 0
                        val selfUuid = result.memberInfo.memberUUID
                        initialResult.meetingConfigs.mcu = mcuMode
                        // These fields are read later. appointmentId feeds the bridge in the
                        // chain, and the rest stays in InitializeResult for the caller.
                        initialResult.meetingConfigs.run {
                            roomId = result.roomid
                            appointmentId = result.appointmentId
                            uuid = selfUuid
                            meetingId = meetingConfig.getCommonConfig().meetingId
                            masterId = result.masterUserId
                            masterUUID = result.masterMemberUUID
                        }

                        initialResult.bizParams = buildJsonParams(
                            isMcu = mcuMode,
                            selfUuid = selfUuid,
                            meetingInfo = result,
                            mediaSid = null,
                            config = config,
                                bizExtra = userToken
                        )
                        // text is cleared here, and fetchDeviceMediaConfigs fills it in the next
                        // step.
                        initialResult.text = null
                        emitter.onNext(1)
                    }

                    override fun onError(errCode: String, errMsg: String?) {
                        AMSDKMonitor.recordProgress(
                            progress = "meeting.getMeetingInfo",
                            result = false
                        )
                        // Every error from this request is reported as 104, and the server's
                        // message is kept when it is present.
                        emitter.onError(InitializeException("104", errMsg ?: "code:$errCode, msg:$errMsg"))
                    }
                }
            ) ?: { emitter.onNext(1) }
        }
    }

    /**
     * This step never fails the chain. Empty results and errors are reported as warning 1102 and
     * still emit, so the device config is optional.
     */
    private fun fetchDeviceMediaConfigs(userId: String): Observable<Any> {
        AMSDKMonitor.recordProgress(
            progress = "meeting.getClientConfig"
        )
        return createWrapObservable { emitter ->
            initialResult.actionHandler?.getDeviceMediaConfig(
                    userId,
                    object : AMSDKResultCallBack<String>() {
                        override fun onSuccess(result: String?) {
                            if (TextUtils.isEmpty(result)) {
                                AMSDKMonitor.recordProgress(
                                    progress = "meeting.getClientConfig",
                                    result = false
                                )
                                AMSDKMonitor.reportEvent(
                                    module = "conference",
                                    event = "initWarn",
                                    map = mapOf(
                                        "warnCode" to "1102",
                                        "warnMsg" to "get device media config empty"
                                    )
                                )
                            } else {
                                AMSDKMonitor.recordProgress(
                                    progress = "meeting.getClientConfig",
                                    result = true
                                )
                            }
                            AMSDKLogger.logDebug("Initializer", "getDeviceMediaConfig $result")
                            // The result is stored even when it is null or empty, so the caller
                            // must handle a missing config.
                            initialResult.text = result
                            emitter.onNext(1)
                        }

                        override fun onError(errCode: String, errMsg: String?) {
                            AMSDKMonitor.recordProgress(
                                progress = "meeting.getClientConfig",
                                result = false
                            )
                            AMSDKMonitor.reportEvent(
                                module = "conference",
                                event = "initWarn",
                                map = mapOf(
                                    "warnCode" to "1102",
                                    "warnMsg" to "errCode:$errCode, errMsg:$errMsg"
                                )
                            )
                            emitter.onNext(1)
                        }
                    }
            ) ?: { emitter.onNext(1) }
        }
    }

    /**
     * Wraps the caller's callback. Any success or failure sets finished, but the call is passed on
     * only when the attempt has not been cancelled.
     */
    private inner class DelegateCallBack(
        private var callback: InitializeCallBack?
    ) : InitializeCallBack {
        override fun onSuccess(
            initConfig: IAMSDKBaseMeetingConfig,
            result: InitializeResult
        ) {
            finished = true
            if (cancelled) {
                return
            }
            callback?.onSuccess(initConfig, result)
        }

        override fun onFailure(errCode: String, msg: String) {
            finished = true
            if (cancelled) {
                return
            }
            callback?.onFailure(errCode, msg)
        }

        fun onCancel() {
            // Clearing the reference makes every later callback a no-op, even one that arrives
            // before the cancelled check takes effect.
            callback = null
        }
    }


}
