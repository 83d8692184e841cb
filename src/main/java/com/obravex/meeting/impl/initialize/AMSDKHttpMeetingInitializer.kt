/*
 * Runs the HTTP-based meeting setup as one RxJava chain and reports the outcome through
 * InitializeCallBack on the Android main thread. After the config type check and an optional
 * permission check, it builds a fresh InitializeResult and fetches ICE server candidates. It
 * passes them to queryBestIceServer, queries meeting info to fill the meeting configs, message
 * channel and biz params, then fetches the device media config. Every step reads or writes the
 * shared initializeResult field, and the action handler created in the first step carries every
 * later network call, so the order of steps matters. cancel disposes the chain and sets a flag
 * that silences any callback still in flight.
 */
package com.obravex.meeting.impl.initialize

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.obravex.mediasdk.connection.AMRTCIceServer
import com.obravex.mediasdk.util.AMRTCUtils
import com.obravex.meeting.api.network.AMSDKResultCallBack
import com.obravex.meeting.impl.actions.AMSDKNetworkMeetingActionHandlerImpl
import com.obravex.meeting.impl.entity.AMSDKMeetingInfo
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.status.AMSDKWebSocketMessageChannel
import com.obravex.meeting.impl.utils.AMSDKInternalMeetingConfigs
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.buildIceServerList
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class AMSDKHttpMeetingInitializer : AMSDKMeetingInitializer() {
    private var disposable: Disposable? = null
    private var stopped: Boolean = false
    /**
     * Checked in both subscriber callbacks, so a result that is already queued on the main thread
     * when cancel runs is dropped instead of reaching the callback.
     */
    private var cancelled: Boolean = false
    /**
     * Created anew by setupInitializeResult at the start of each run, filled in step by step, and
     * handed to onSuccess at the end.
     */
    private var initializeResult: InitializeResult? = null

    /**
     * Sets cancelled before disposing, so a callback already posted to the main thread still sees
     * the flag and stays silent.
     */
    override fun cancel() {
        cancelled = true
        disposable?.dispose()
        disposable = null
        stopped = true
    }

    override fun initialize(
        config: IAMSDKBaseMeetingConfig,
        callback: InitializeCallBack
    ) {
        // Only HTTP configs are handled here; any other config type fails at once with code 1120,
        // and no chain is started.
        if (config !is IAMSDKHTTPMeetingConfig) {
            callback.onFailure("1120", "nonsupport init method as config type is ${config::class.java} and init method is http")
            return
        }
        // The permission check runs only when debugMode is true; when checkPermissions returns
        // false, initialize returns without starting the chain and makes no further callback of
        // its own.
        val needSign = config.getCommonConfig().debugMode
        if (needSign) {
            if (!checkPermissions(config.getCommonConfig(), callback)) {
                return
            }
        }
        // Resets the flags so that an earlier cancel does not suppress this run's callbacks.
        stopped = false
        cancelled = false
        disposable = Observable.just<IAMSDKHTTPMeetingConfig>(config)
            .map<Any> { t ->
                //根据config生成initializeResult
                setupInitializeResult(t)
                // The emitted value is only a token; the real output of this step is the
                // initializeResult it built.
                1
            }
            .flatMap<Any> {
                // 查询ice server列表
                queryIceServerCandidates(config)
            }
            .flatMap<Any> { t: Any ->
                // iceDetect
                queryBestIceServer(config, t as List<AMRTCIceServer>)
            }
            .flatMap<Any> { t: Any ->
                // 根据iceDetect结果构建biz params
                checkAndBuildBizParams(config, t as IceDetectResult)
            }
            .flatMap<Any> {
                // Runs after the meeting-info step, so appointmentId holds the server's value; if
                // initializeResult or its configs are null, 0 is passed.
                initializeResult?.actionHandler?.setAppointmentId(initializeResult?.meetingConfigs?.appointmentId ?: 0L)

                // 获取　DeviceMediaConfig
                fetchDeviceMediaConfigs(config)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Any> {
                if (cancelled) {
                    return@Consumer
                }
                // initializeResult is non-null here because the first map step assigned it before
                // any later step could emit.
                callback.onSuccess(config, initializeResult!!)
            }, Consumer<Throwable> { t: Throwable->
                if (cancelled) {
                    return@Consumer
                }
                // InitializeException carries its own code, for example 104 from the meeting-info
                // query; a null message falls back to localizedMessage.
                if (t is InitializeException) {
                    callback.onFailure(
                        t.initErrCode,
                        t.initErrMessage ?: t.localizedMessage
                    )
                } else {
                    // Any other throwable, such as a failed cast of a step's result, is reported
                    // with code 1123.
                    callback.onFailure(
                        "1123",
                        t.message ?: "init failed ${t.localizedMessage}"
                    )
                }
                AMSDKLogger.logDebug(TAG, "on Failed, $t")
            })
    }

    /**
     * Emits the candidate list from the action handler; a null list becomes an empty list, and a
     * server error becomes an InitializeException with the server's code.
     */
    private fun queryIceServerCandidates(config: IAMSDKHTTPMeetingConfig): Observable<List<AMRTCIceServer>> {
        AMSDKLogger.logDebug(TAG, "queryIceServerCandidates")
        AMSDKMonitor.recordProgress("meeting.detectIceServer.getIceServerList")
        // Room configs send -2, user configs send their userId or an empty string, and any other
        // HTTP config sends -1; fetchDeviceMediaConfigs uses the same mapping.
        val sysUserId = when (config) {
            is AMSDKRoomMeetingConfig -> "-2"
            is AMSDKUserMeetingConfig -> config.userId ?: ""
            else -> "-1"
        }
        return createWrapObservable<List<AMRTCIceServer>> {
            val sdkVersion = "1.0.0.4"
            initializeResult?.actionHandler?.getIceServerList(
                mapOf("sdkVersion" to sdkVersion, "sysUserId" to sysUserId),
                object : AMSDKResultCallBack<List<AMRTCIceServer>>() {
                    override fun onSuccess(result: List<AMRTCIceServer>?) {
                        it.onNext(result ?: emptyList())
                    }

                    override fun onError(errorCode: String, msg: String?) {
                        it.onError(InitializeException(errorCode, msg))
                    }
                }
            ) ?: { it.onComplete() }
        }
    }

    /**
     * Queries meeting info with parameters shaped by the config type. On success it writes the MCU
     * flag, room id, appointment id, member uuid and meeting id into meetingConfigs, creates the
     * WebSocket message channel, and builds bizParams when none were supplied.
     */
    private fun buildBizParamsWithMeetingInfo(
        config: IAMSDKHTTPMeetingConfig,
        iceResult: IceDetectResult?
    ): Observable<Any> {
        AMSDKLogger.logDebug(
            TAG,
            "buildBizParamsWithMeetingInfo iceResult:" + JSON.toJSONString(iceResult)
        )
        // iceServers is sent as a JSON string, or as null when ICE detection gave no result.
        val iceServerStr = if (iceResult == null) null else JSON.toJSONString(buildIceServerList { iceResult })
        val params = when (config) {
            is AMSDKUserMeetingConfig -> {
                mapOf(
                        "meetingId" to config.getCommonConfig().meetingId,
                        "meetingClientType" to "android",
                        "clientid" to "your-client-id",
                        "sysUserId" to (config.userId ?: ""),
                        "iceServers" to iceServerStr
                )
            }
            is AMSDKRoomMeetingConfig -> {
                mapOf(
                        "meetingId" to config.getCommonConfig().meetingId,
                        "meetingClientType" to "droom",
                        "sysUserId" to config.roomUuid,
                        "iceServers" to iceServerStr
                )
            }
            else -> {
                // Other config types identify the member by the memberUuid entry of
                // originalConfigs; a missing or non-string entry is sent as an empty string.
                val memberUuid = config.getCommonConfig().originalConfigs["memberUuid"] as? String
                mapOf(
                        "meetingId" to config.getCommonConfig().meetingId,
                        "meetingClientType" to "android",
                        "clientid" to "your-client-id",
                        "outerMemberUUID" to (memberUuid ?: ""),
                        "iceServers" to iceServerStr
                )
            }
        }
        AMSDKMonitor.recordProgress("meeting.getMeetingInfo")
        return createWrapObservable<Any> {
            initializeResult?.actionHandler?.getMeetingInfo(
                    "",
                    "",
                    params,
                    object : AMSDKResultCallBack<AMSDKMeetingInfo>() {
                        override fun onSuccess(result: AMSDKMeetingInfo?) {
                            AMSDKLogger.logDebug(
                                TAG,
                                "buildBizParamsWithMeetingInfo onResult:" + JSON.toJSONString(result)
                            )
                            // A null body is treated as a failure with code 104, the same as a
                            // server error, so the chain never goes on without meeting info.
                            if (result == null) {
                                AMSDKMonitor.recordProgress(
                                    "meeting.getMeetingInfo",
                                    result = false
                                )
                                it.onError(
                                    InitializeException(
                                        "104",
                                        "query meeting info failed! as result is empty"
                                    )
                                )
                                return
                            }
                            AMSDKMonitor.recordProgress("meeting.getMeetingInfo", result = true)
                            // MCU mode is inferred from a positive mcuAppointmentId; for example,
                            // 0 or -1 gives false and 5 gives true.
                            val isMCU = result.mcuAppointmentId > 0
                            val memberUUID = result.memberInfo.memberUUID
                            initializeResult?.meetingConfigs?.mcu = isMCU
                            initializeResult?.meetingConfigs?.roomId = result.roomid
                            initializeResult?.meetingConfigs?.appointmentId = result.appointmentId
                            initializeResult?.meetingConfigs?.uuid = memberUUID
                            initializeResult?.meetingConfigs?.meetingId =
                                config.getCommonConfig().meetingId
                            // The channel is keyed by the member UUID from this response, so it
                            // can only be created after the query succeeds.
                            initializeResult?.messageChannel =
                                AMSDKWebSocketMessageChannel(
                                    initializeResult?.meetingConfigs?.okHttpClient,
                                    "https://meeting.example/meeting/wss/conference/signalling",
                                    result.memberInfo.memberUUID
                                )
                            // 未传入业务参数时, 根据会议信息构建
                            if (initializeResult?.bizParams == null) {
                                // Params supplied by the caller through checkAndBuildBizParams
                                // take precedence; only when they are absent is bizParams built
                                // here, with a freshly generated UUID.
                                initializeResult?.bizParams =
                                    buildJsonParams(
                                        isMCU, memberUUID, result,
                                        AMRTCUtils.generateUUID(), config
                                    )
                            }
                            // Emitting lets the chain move on to setAppointmentId and the device
                            // media config step.
                            it.onNext(1)
                        }

                        override fun onError(errorCode: String, msg: String?) {
                            AMSDKMonitor.recordProgress(
                                "meeting.getMeetingInfo",
                                result = false
                            )
                            // An empty or null server message is replaced by one that quotes the
                            // code, and the error passed downstream always uses 104, whatever
                            // errorCode was.
                            val errMsg =
                                if (TextUtils.isEmpty(msg)) "qurey meeting info failed, code:$errorCode, msg:$msg" else msg as String
                            it.onError(
                                InitializeException(
                                    "104",
                                    errMsg
                                )
                            )
                        }
                    })
                ?: { it.onComplete() }


        }
    }

    /**
     * 初始化结果对象
     */
    private fun setupInitializeResult(config: IAMSDKHTTPMeetingConfig) {
        // muteOnJoin goes to the constructor and silentMode is forced to false; the action handler
        // wraps config.networkClient and carries all later queries.
        val internalConfig = AMSDKInternalMeetingConfigs(config.getCommonConfig().muteOnJoin)
        internalConfig.commonConfig = config.getCommonConfig()
        internalConfig.silentMode = false

        initializeResult = InitializeResult(internalConfig)
        initializeResult?.actionHandler = AMSDKNetworkMeetingActionHandlerImpl(config.networkClient)
    }

    /**
     * This step is optional. Without a networkClient it emits at once, and an empty result or a
     * server error is only reported as warning 1102, never as a failure, so initialization can
     * still succeed.
     */
    private fun fetchDeviceMediaConfigs(config: IAMSDKHTTPMeetingConfig): Observable<Any> {
        if (config.networkClient == null) {
            return Observable.just(1)
        }
        AMSDKMonitor.recordProgress("meeting.getClientConfig")
        val sysUserId = when (config) {
            is AMSDKRoomMeetingConfig -> "-2"
            is AMSDKUserMeetingConfig -> config.userId ?: ""
            else -> "-1"
        }
        return createWrapObservable<Any> {
            initializeResult?.actionHandler?.getDeviceMediaConfig(sysUserId,
                object : AMSDKResultCallBack<String>() {
                    override fun onSuccess(result: String?) {
                        AMSDKMonitor.recordProgress(
                            "meeting.getClientConfig",
                            result = true
                        )
                        if (TextUtils.isEmpty(result)) {
                            AMSDKMonitor.reportEvent(
                                "conference", "initWarn",
                                mapOf("warnCode" to "1102", "warnMsg" to "get device media config empty")
                            )
                        }
                        AMSDKLogger.logDebug(
                            "Initializer",
                            "getDeviceMediaConfig $result"
                        )
                        // Stores the raw config string, which may be null or empty, in the
                        // result's text field.
                        initializeResult?.text = result
                        it.onNext(1)
                    }

                    override fun onError(errorCode: String, msg: String?) {
                        AMSDKMonitor.recordProgress(
                            "meeting.getClientConfig",
                            result = false
                        )
                        AMSDKMonitor.reportEvent(
                            "conference", "initWarn",
                            mapOf("warnCode" to "1102", "warnMsg" to "code:$errorCode,msg:$msg")
                        )
                        AMSDKLogger.logDebug(
                            "Initializer",
                            "get media config failed, code:$errorCode msg:$msg"
                        )
                        // Emits instead of raising an error, so a missing media config does not
                        // fail initialization.
                        it.onNext(1)
                    }
                }) ?: { it.onComplete() }
        }
    }

    /**
     * Copies caller-supplied params into bizParams before the meeting-info query, so
     * buildBizParamsWithMeetingInfo keeps them instead of generating its own.
     */
    private fun checkAndBuildBizParams(config: IAMSDKHTTPMeetingConfig, it: IceDetectResult?): Observable<Any> {
        AMSDKLogger.logDebug(TAG, "checkAndBuildBizParams: $it")
        if (config.params != null) {
            initializeResult?.bizParams = config.params!!
        }
        return buildBizParamsWithMeetingInfo(config, it)
    }

    companion object {
        private const val TAG = "AMSDKHttpInitializer"
    }
}
