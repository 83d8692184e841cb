/*
 * Defines the shared base for meeting initializers and turns a loose option map into a typed
 * meeting config. The companion's createConfig reads the map, checks the required keys for the
 * chosen member type, and builds a common config through buildCommonConfig. It then wraps that
 * common config in a member, room or user config. Subclasses implement initialize and cancel and
 * can call three helpers: checkPermissions, queryBestIceServer, which turns one local TURN
 * detection into an Observable, and buildJsonParams, which assembles the connection parameter
 * JSON. Failures are reported through InitializeCallBack.onFailure with string codes, but a
 * debuggable app throws for missing keys instead.
 */
package com.obravex.meeting.impl.initialize

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.obravex.mediasdk.connection.AMRTCDetectCompletionHandler
import com.obravex.mediasdk.connection.AMRTCDetectPublicInfo
import com.obravex.mediasdk.connection.AMRTCDetectRelayInfo
import com.obravex.mediasdk.connection.AMRTCIceServer
import com.obravex.mediasdk.connection.AMRTCMediaConnectionMode
import com.obravex.mediasdk.connection.AMRTCMediaLocalTurnDetect
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.api.network.AMSDKNetworkCallClient
import com.obravex.meeting.api.render.AMSDKEglBase
import com.obravex.meeting.impl.AMSDKMediaConnectMode
import com.obravex.meeting.impl.AMSDKMemberType
import com.obravex.meeting.impl.actions.AMSDKMeetingActionHandler
import com.obravex.meeting.impl.entity.AMSDKMeetingInfo
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.loggor.InternalDefaultLoggerPrinter
import com.obravex.meeting.impl.status.AMSDKMessageChannel
import com.obravex.meeting.impl.utils.AMSDKInternalMeetingConfigs
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import com.obravex.meeting.impl.utils.AMSDKSystemUtils
import com.obravex.meeting.impl.utils.resolveJson
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * 会议SDK初始化器，在当前架构下主要处理初始化流程，及参数配置
 */
abstract class AMSDKMeetingInitializer {

    /**
     * 会议初始化接口，会依据实例化的子类具体实现初始化
     */
    abstract fun initialize(config: IAMSDKBaseMeetingConfig, callback: InitializeCallBack)

    /**
     * 取消初始化，之后不再回调
     */
    abstract fun cancel()

    /**
     * 会议初始化结果回调
     * [onSuccess]初始化成功时的回调，其中回传的[IAMSDKBaseMeetingConfig]类型依据入参决定，
     * [InitializeResult]初始化完成后的基础结果，包含内部构建的通用参数
     *
     * [onFailure]初始化失败的回调
     */
    interface InitializeCallBack {
        fun onSuccess(meetingConfig: IAMSDKBaseMeetingConfig, result: InitializeResult)

        // The codes sent from this file are "1120" for a missing or mistyped option and "1122" for
        // a missing runtime permission.
        fun onFailure(initErrorCode: String, initErrorMessage: String)

    }

    /**
     * 会议初始化结果，初始化成功后会回传给InitializeCallBack的实例，其中定义了基础的初始化结果
     *
     * [meetingConfigs]会议内部配置
     *
     * [messageChannel]信令通道，信令通道
     *
     * [bizParams]内部构建的通用业务参数对象
     *
     * [actionHandler]行为执行Handler实例
     */
    class InitializeResult(val meetingConfigs: AMSDKInternalMeetingConfigs) {
        internal var messageChannel: AMSDKMessageChannel? = null

        var bizParams: JSONObject? = null

        var actionHandler: AMSDKMeetingActionHandler? = null

        var text: String? = null
    }

    /**
     * 会议初始化异常，携带错误码及错误信息
     *
     * [initErrCode] 对应错误码
     *
     * [initErrMessage] 对应错误码的错误信息
     */
    protected class InitializeException(val initErrCode: String, val initErrMessage: String?) : Exception(initErrMessage)

    /**
     * 校验相关权限是否已获取
     *
     * [config] 包含了meeting与media基础配置
     *
     * [callback] 校验失败时的回调接口
     */
    fun checkPermissions(config: AMSDKCommonMeetingConfig, callback: InitializeCallBack): Boolean {
        /**
         * Both permissions are read before either is acted on, but the camera result only matters
         * when the config has video enabled.
         */
        val isGrantedPermissionCamera = ContextCompat.checkSelfPermission(config.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        val isGrantedPermissionAudio = ContextCompat.checkSelfPermission(config.context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        /**
         * Camera is checked first, so when both permissions are missing the callback receives only
         * the camera message; at most one onFailure call is made before returning false.
         */
        if (!isGrantedPermissionCamera && config.enableVideo) {
            val initErrorCode = "1122"
            val initErrorMessage = "camera permission not granted"
            callback.onFailure(initErrorCode, initErrorMessage)
            return false
        }
        /**
         * Audio permission is required whether or not video is enabled.
         */
        if (!isGrantedPermissionAudio) {
            val initErrorCode = "1122"
            val initErrorMessage = "audio permission not granted"
            callback.onFailure(initErrorCode, initErrorMessage)
            return false
        }
        /**
         * A true result means the callback was not touched, so the caller must go on and report
         * success itself.
         */
        return true
    }

    /**
     * IceServer探测结果类
     *
     * [publicIp] 公网IP地址
     *
     * [iceRtt] IceServer的RTT值
     *
     * [localIp] 本机地址
     */
    protected class IceDetectResult(val publicIp: List<AMRTCDetectPublicInfo>?, val iceRtt: List<AMRTCDetectRelayInfo>?, val localIp: String?) : AMSDKProguardKeep

    /**
     * 探测完成回调，只处理首次回调结果
     */
    private class OnceTimeDetectCompletionHandler(private val emitter: ObservableEmitter<IceDetectResult>) : AMRTCDetectCompletionHandler {

        /**
         * Set on the first completion and never reset, so each handler instance emits at most one
         * result.
         */
        private var isDetectSuccess: Boolean = false

        override fun onDetectComplete(publicInfo: List<AMRTCDetectPublicInfo>?, relayInfo: List<AMRTCDetectRelayInfo>?, localIpAddr: String?): Boolean {
            // Later completions return true without recording progress or emitting anything.
            if (isDetectSuccess) {
                return true
            }

            AMSDKMonitor.recordProgress("meeting.detectIceServer.localTurnDetect", result = true)
            isDetectSuccess = true

            AMSDKLogger.logDebug("AMSDKMeetingInitializer", "queryBestIceServer onDetectComplete:" + JSON.toJSONString(publicInfo))
            // At most the first three entries are kept; for example, five public entries become
            // the first three, and two entries pass through unchanged. subList returns a view
            // backed by the detector's list.
            val publicIpList = if (publicInfo != null && publicInfo.size >= 3) {
                publicInfo.subList(0, 3)
            } else {
                publicInfo
            }
            // The relay list is trimmed the same way, to its first three entries.
            val iceRttList = if (null != relayInfo && relayInfo.size >= 3) {
                relayInfo.subList(0, 3)
            } else {
                relayInfo
            }

            // The address is read from index 0 of the untrimmed list, which is the same element as
            // in the trimmed list. If that entry's ip is null, the local address is used, as it is
            // when no public entries exist.
            if (publicIpList != null && publicIpList.isNotEmpty()) {
                AMSDKMonitor.setSrflxIpA(publicInfo?.get(0)?.ip ?: localIpAddr)
            } else {
                AMSDKMonitor.setSrflxIpA(localIpAddr)
            }
            // Only onNext is called here, with no onComplete, so a subscriber sees a single item
            // and the stream stays open until it is disposed.
            emitter.onNext(IceDetectResult(publicIpList, iceRttList, localIpAddr))
            return true
        }
    }

    /**
     * 关于Nat探测从而获取本地局域网最优ICE地址的嗲吗
     *
     * 从不同的ICE地址中探测可用的最佳地址
     *
     * [config] 会议相关参数
     *
     * [iceServers] 各ICE地址
     *
     * @return 返回一个Observable,其中会回传探测结果结构体，其中的内容等待网络网络通讯状态更新
     */
    protected fun queryBestIceServer(config: IAMSDKBaseMeetingConfig, iceServers: List<AMRTCIceServer>): Observable<IceDetectResult> {
        // Marks the start of detection; each path below records this same key again with a true or
        // false result.
        AMSDKMonitor.recordProgress("meeting.detectIceServer.localTurnDetect")
        // With no ICE servers, no detector is created. Observable.just emits one all-null result
        // and completes at once.
        if (iceServers.isEmpty()) {
            AMSDKMonitor.recordProgress("meeting.detectIceServer.localTurnDetect", result = false)
            val iceDetectResult = IceDetectResult(null, null, null)
            return Observable.just<IceDetectResult>(iceDetectResult)
        }
        // Detection does not start until subscription, and every new subscription builds a fresh
        // detector and handler.
        return createWrapObservable { emitter ->
            AMSDKLogger.logDebug("AMSDKMeetingInitializer", "queryBestIceServer iceServers:" + JSON.toJSONString(iceServers))
            try {
                // If getCommonConfig() returns null, the !! throws a NullPointerException, which
                // the catch below handles like any other exception.
                val turnDetect = AMRTCMediaLocalTurnDetect(config.getCommonConfig()!!.context, OnceTimeDetectCompletionHandler(emitter))

                turnDetect.detectLocalTurnServerWithIceServices(iceServers)
            } catch (e: Exception) {
                // On failure, a warning with code "1103" and the exception message is reported,
                // and an all-null result is still emitted so downstream code always receives an
                // item.
                AMSDKMonitor.reportEvent("conference", "initWarn", mapOf(
                        "warnCode" to "1103",
                        "warnMsg" to e.localizedMessage
                ))
                AMSDKLogger.logWarn("AMSDKMeetingInitializer", "detectLocalTurnServerWithIceServices failed:" + e)
                AMSDKMonitor.recordProgress("meeting.detectIceServer.localTurnDetect", result = false)
                emitter.onNext(IceDetectResult(null, null, null))
            }

        }
    }

    /**
     * 构建私有业务参数
     *
     * [isMcu] 是否是 MCU 会议（兼容一套代码使用不同信令）
     *
     * [selfUuid] 本端用户Uuid
     *
     * [meetingInfo] 会议基础信息透传
     *
     * [mediaSid] 媒体会话ID，MCU会议时放入信令参数
     *
     * [config] 会议相应配置
     *
     * [bizExtra] 业务透传额外参数
     */
    protected fun buildJsonParams(isMcu: Boolean,
                                  selfUuid: String,
                                  meetingInfo: AMSDKMeetingInfo,
                                  mediaSid: String?,
                                  config: IAMSDKBaseMeetingConfig?,
                                  bizExtra: String? = null
    ): JSONObject {

        var wsUrl = meetingInfo.rtcserverWsUrl
        // 将ws/wss地址转换为http/https地址
        if (!TextUtils.isEmpty(wsUrl)) {
            if (wsUrl!!.startsWith("wss", true)) {
                wsUrl = wsUrl.replaceFirst("wss", "https", true)
            } else if (wsUrl.startsWith("ws", true)) {
                wsUrl = wsUrl.replaceFirst("ws", "http", true)
            }
        }
        // The monitor's session id changes only when a media session id is supplied.
        if (mediaSid != null) {
            AMSDKMonitor.setSessionId(mediaSid)
        }

        val bizParams: JSONObject
        val memberInfo: AMSDKMeetingInfo.User? = meetingInfo.memberInfo
        // The two branches build different parameter sets. The MCU set (version 1) carries the
        // appointment id, password and mediaSid, while the conference set (version 2) carries the
        // room and fixed join, media-type and publisher values.
        if (isMcu) {
            // mcu webRtc连接参数
            bizParams = JSONObject()
            bizParams["bizType"] = "mcu"
            bizParams["display"] = memberInfo?.displayName
            bizParams["userId"] = memberInfo?.empId
            bizParams["destinationNumber"] = meetingInfo.mcuAppointmentId.toString()
            // The dial number falls back to the member UUID when the member has no extension
            // phone.
            bizParams["number"] = memberInfo?.extensionPhone ?: memberInfo?.memberUUID
            bizParams["participant"] = memberInfo?.memberUUID
            bizParams["password"] = meetingInfo.passWord
            bizParams["version"] = 1

            bizParams["mediaSid"] = mediaSid
        } else {
            // webRtc连接参数
            bizParams = JSONObject()
            bizParams["bizType"] = "conference"
            bizParams["display"] = memberInfo?.displayName
            bizParams["userId"] = memberInfo?.empId
            bizParams["joinReason"] = "normalPublisherStreamJoin"
            bizParams["mtype"] = "main"
            bizParams["participant"] = memberInfo?.memberUUID
            bizParams["ptype"] = "mux-pubsub"
            bizParams["recvVideoDefault"] = false
            bizParams["room"] = meetingInfo.roomid
            bizParams["version"] = 2
        }


        // This value comes from the "videoBitrate" option read in buildCommonConfig and is written
        // under the same name. The key is left out when the value is null; after this check,
        // config is smart-cast to non-null.
        if (config?.getCommonConfig()?.participantLimit != null) {
            bizParams["videoBitrate"] = config.getCommonConfig()?.participantLimit
        }

        // The top-level payload nests the business params under "bizInfo". It registers back to
        // the converted signalling URL using selfUuid and the meeting token, and it falls back to
        // an empty ICE list when the meeting info has none.
        val result = resolveJson { json: JSONObject ->
            json["bizInfo"] = bizParams
            json["rtcWsRegInfo"] = mapOf("signalingServer" to wsUrl, "shouldRegisterBack" to true, "regInfo" to mapOf("memberUuid" to selfUuid, "token" to meetingInfo.token))
            json["iceServices"] = meetingInfo.iceServers ?: emptyList<Any>()
            json["meetingInfo"] = meetingInfo
            json["selfUuid"] = selfUuid
            json["bizExtra"] = bizExtra
        }
        AMSDKLogger.logDebug("AMSDKMeetingInitializer", "build biz params:" + result)
        return result
    }

    /**
     * 将传入的函数包装为Observable，订阅时以emitter调用该函数
     */
    protected fun <T> createWrapObservable(f: (ObservableEmitter<T>) -> Any?): Observable<T> {
        // Observable.create runs f on every subscription. f's return value is ignored, so f must
        // call the emitter itself.
        return Observable.create<T>{f(it)}
    }

    companion object {

        /**
         * 通用初始化入口，依据外部传入的配置及类型执行对应的初始化方法
         *
         * [configs] 创建config的基础参数
         *
         * [callback] 创建config成功or失败回调接口实例
         */
        @JvmStatic
        fun createConfig(configs: Map<String, Any?>, callback: InitializeCallBack): IAMSDKBaseMeetingConfig? {

            // A missing memberType, or one of the wrong type, falls back to MEMBER_OUTER.
            val type = configs["memberType"] as? AMSDKMemberType ?: AMSDKMemberType.MEMBER_OUTER

            val context = configs["appContext"] as? Context

            // A missing context is always reported through the callback, even in a debuggable app,
            // because this check does not go through reportError.
            if (context == null) {
                callback.onFailure("1120", "you should set appContext first")
                return null
            }

            // 初始化开放可配置日志类
            val printer = configs["loggerPrinter"] as? AMSDKLoggerPrinter

            val configInstance: IAMSDKBaseMeetingConfig?
            when (type) {
                // The five required strings are checked in order and the first missing one stops
                // creation. reportError returns null (or throws in a debuggable app), so the cast
                // yields null and createConfig returns null.
                AMSDKMemberType.MEMBER_OUTER -> {
                    val userId = configs["userId"] as? String
                            ?: return reportError(context, "userId", callback) as? IAMSDKBaseMeetingConfig
                    val memberUuid = configs["memberUuid"] as? String
                            ?: return reportError(context, "memberUuid", callback) as? IAMSDKBaseMeetingConfig
                    val meetingToken = configs["meetingToken"] as? String
                            ?: return reportError(context, "meetingToken", callback) as? IAMSDKBaseMeetingConfig
                    val meetingDomain = configs["meetingDomain"] as? String
                            ?: return reportError(context, "meetingDomain", callback) as? IAMSDKBaseMeetingConfig
                    val clientAppId = configs["clientAppId"] as? String
                            ?: return reportError(context, "clientAppId", callback) as? IAMSDKBaseMeetingConfig

                    // Only this branch wraps the caller's printer in the internal default printer
                    // tagged with the client app id. The other branches pass the caller's printer
                    // as is, possibly null.
                    val defaultPrinter = InternalDefaultLoggerPrinter(AMSDKSystemUtils.isDebuggableApp(context), printer, context)
                    defaultPrinter.setClientAppId(clientAppId)

                    // The channel type is fixed at 1 here and at 2 for meeting rooms, and it comes
                    // from transferToChannel for every other member type. A null common config
                    // means a failure was already reported.
                    val commonConfig = buildCommonConfig(context, configs, 1, defaultPrinter, callback) ?: return null
                    configInstance = AMSDKMemberMeetingConfig(commonConfig, userId, memberUuid, meetingToken, meetingDomain, clientAppId)
                }
                AMSDKMemberType.MEMBER_MEETING_ROOM -> {
                    val memberUuid = configs["memberUuid"] as? String
                            ?: return reportError(context, "memberUuid", callback) as? IAMSDKBaseMeetingConfig

                    val bizParams = configs["bizParams"] as? JSONObject

                    // The cast requires a Long; a value boxed as Int fails as? Long and is
                    // reported as a missing appointmentId.
                    val appointmentId = configs["appointmentId"] as? Long
                            ?: return reportError(context, "appointmentId", callback) as? IAMSDKBaseMeetingConfig

                    // A missing or non-Boolean isMcu means a non-MCU meeting.
                    val isMcu = (configs["isMcu"] as? Boolean) ?: false

                    val netUtils = configs["networkClient"] as? AMSDKNetworkCallClient

                    val commonConfig = buildCommonConfig(context, configs, 2, printer, callback) ?: return null
                    configInstance = AMSDKRoomMeetingConfig(commonConfig, memberUuid, appointmentId, isMcu, netUtils, bizParams)
                }
                else -> {
                    val userId = configs["userId"] as? String
                            ?: return reportError(context, "userId", callback) as? IAMSDKBaseMeetingConfig

                    val bizParams = configs["bizParams"] as? JSONObject

                    val netUtils = configs["networkClient"] as? AMSDKNetworkCallClient

                    val serverModeNum: Int? = configs["channelType"] as? Int

                    // For example, a channelType of 1 gives channel 1, while null, 2 or 7 all give
                    // channel 2.
                    val channelType: Int = transferToChannel(serverModeNum)
                    val commonConfig = buildCommonConfig(context, configs, channelType, printer, callback) ?: return null
                    configInstance = AMSDKUserMeetingConfig(commonConfig, userId, netUtils, bizParams)
                }
            }
            return configInstance
        }

        /**
         * 构建配置[AMSDKCommonMeetingConfig] Media与Meeting通用配置类
         *
         * [context] 外部配置的全局Context
         *
         * [map] 动态初始化的各个配置项
         *
         * [retryCount] 传入通用配置的通道类型值
         *
         * [printer] 内部Log输出打印辅助工具
         *
         * [back] 用于初始化失败或成功的实例
         */
        private fun buildCommonConfig(context: Context, map: Map<String, Any?>, retryCount: Int, printer: AMSDKLoggerPrinter?, back: InitializeCallBack): AMSDKCommonMeetingConfig? {
            // The names passed to reportError here are "meetingId" and "elgBase", while the map
            // keys read are "meetingUuid" and "eglBase"; error messages show the former.
            val meetingId = map["meetingUuid"] as? String ?: return reportError(context, "meetingId", back) as? AMSDKCommonMeetingConfig
            val elgBase = map["eglBase"] as? AMSDKEglBase ?: return reportError(context, "elgBase", back) as? AMSDKCommonMeetingConfig

            // Defaults when a key is absent or of another type: speakerphone on, AEC dump off with
            // a size of -1, video supported, camera open, secure transport on and permission check
            // on.
            val isSpeakerPhoneEnabled = (map["speakerEnabled"] as? Boolean) ?: true

            val isAecDumpEnabled = (map["aecDumpEnabled"] as? Boolean) ?: false

            val aecDumpFileSize = (map["aecDumpFileLimitSize"] as? Int) ?: -1

            val aecDumpFilePath = map["aecDumpFilePath"] as? String

            val connectType = (map["connectionMode"] as? AMSDKMediaConnectMode) ?: AMSDKMediaConnectMode.CLIENT

            val supportVideo = (map["supportVideo"] as? Boolean) ?: true

            val openCamera = (map["cameraOpen"] as? Boolean) ?: true

            // Only SERVER selects server mode; CLIENT, the default, and any other value select
            // client mode.
            val amrtcMediaConnectionMode = when (connectType) {
                AMSDKMediaConnectMode.SERVER -> AMRTCMediaConnectionMode.AMRTCMediaConnectionModeServer
                else -> AMRTCMediaConnectionMode.AMRTCMediaConnectionModeClient
            }

            val usePreferIp = (map["usePre"] as? Boolean) ?: false
            val autoAdjust = (map["autoAdjustAudioFocus"] as? Boolean) ?: false
            // Unlike the other flags, this one has no default and stays null when absent.
            val dataChannel = map["dataChannelEnabled"] as? Boolean

            val muteAudio = (map["muteAudio"] as? Boolean) ?: false
            // The key is read with a capital C, so a "clientType" key is not picked up and the
            // default string is used.
            val clientType = (map["ClientType"] as? String) ?: "Android_mediaSDK"
            val participantLimit = map["videoBitrate"] as? Int

            val secureTransport = (map["secureTransport"] as? Boolean) ?: true

            val isPermissionChecked = (map["permissionCheck"] as? Boolean) ?: true

            // The arguments are positional, so their order must match the constructor. The whole
            // option map is passed along, and the retryCount parameter carries the channel type
            // value.
            return AMSDKCommonMeetingConfig(context, meetingId,
                    elgBase, isSpeakerPhoneEnabled,
                    supportVideo, openCamera, isAecDumpEnabled,
                    dataChannel,
                    aecDumpFileSize, aecDumpFilePath, retryCount,
                    map, amrtcMediaConnectionMode, printer,
                    usePreferIp,
                    autoAdjust, muteAudio,
                    clientType,
                    participantLimit, secureTransport, isPermissionChecked)
        }

        /**
         * 当有必须配置项未配置或配置错误时，统一的错误上报
         * [context] appcontext配置项实例
         *
         * [name] 必须配置项对应的key
         *
         * [callback] 回调接口类，外部通过实现其中定义的方法，感知创建成功或失败
         */
        private fun reportError(context: Context, name: String, callback: InitializeCallBack): Any? {
            // In a debuggable app, the missing key surfaces as an IllegalArgumentException and the
            // callback is not called. Otherwise onFailure receives "1120". Either way the result
            // is null, which callers cast to make their function return null.
            if (AMSDKSystemUtils.isDebuggableApp(context)) {
                throw IllegalArgumentException("you should set $name first")
            } else {
                val initErrorCode = "1120"
                val initErrorMessage = "you should set $name first"

                callback.onFailure(initErrorCode, initErrorMessage)
            }
            return null
        }

        /**
         * 将外部传入的channelType转换为内部通道类型：值为1时返回1，其余情况返回2
         *
         * [serverModeNum] 外部传入的channelType
         *
         * @return 内部通道类型int值
         */
        private fun transferToChannel(serverModeNum: Int?): Int {
            // Only an explicit 1 selects channel 1; null, 2 and every other value map to 2.
            return when (serverModeNum) {
                null, 2 -> 2
                1 -> 1
                else -> 2
            }
        }

    }

}
