/*
 * Defines what the meeting exposes about one participant: identity, properties and state queries,
 * plus requests that change audio, video, screen sharing or rendering, each reporting through an
 * optional callback. A participant also carries host-set user data and is released with destroy.
 */
package com.obravex.meeting.api.member

import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.api.AMSDKNetworkQuality
import com.obravex.meeting.api.AMSDKNetworkStatus
import com.obravex.meeting.api.render.AMSDKVideoCanvas

interface AMSDKMeetingClient {

    companion object {
        /**
         * Private, so the default is read only through defaultNetworkQuality().
         */
        private val DEFAULT_NETWORK_QUALITY = AMSDKNetworkQuality.GRADE_THREE

        fun defaultNetworkQuality(): AMSDKNetworkQuality = DEFAULT_NETWORK_QUALITY
    }

    /**
     * Nullable, so callers must handle a participant with no id.
     */
    fun getClientId(): String?

    fun getProperty(key: String): String?

    fun requestStop(callback: AMSDKActionCallBack?)

    /**
     * Paired with removeVideoCanvas; both accept null.
     */
    fun setVideoCanvas(canvas: AMSDKVideoCanvas?)

    fun setUserData(userData: Any?)

    /**
     * The callback may be null when the caller does not need the result.
     */
    fun setAudioEnabled(enable: Boolean, callback: AMSDKActionCallBack?)

    fun removeVideoCanvas(canvas: AMSDKVideoCanvas?)

    fun setVideoEnabled(enable: Boolean, callback: AMSDKActionCallBack?)

    fun setScreenShareEnabled(enable: Boolean, callback: AMSDKActionCallBack?)

    /**
     * 是否为本地与会者
     */
    fun isLocal(): Boolean

    /**
     * 音频是否开启
     */
    fun isAudioEnabled(): Boolean

    /**
     * 获取与会者类型
     *
     */
    fun getClientType(): AMSDKClientType

    /**
     * 开发者设置的与会者user data
     */
    fun getUserData(): Any?

    /**
     * 获取与会者加入会议的时间
     */
    fun getJoinTime(): Long

    /**
     * 获取网络信息
     */
    fun getNetworkStatus(): AMSDKNetworkStatus

    /**
     * 获取与会者的头像
     */
    fun getAvatarUrl(): String?

    /**
     * 获取用户名字：这个名字列表计算的时候用
     */
    fun getDisplayName(): String

    /**
     * 用户是否被静音了
     * @return true 说明被静音
     */
    fun isMuted(): Boolean

    /**
     * 用户是否正在说话
     */
    fun isSpeaking(): Boolean

    /**
     * 是否被pin了
     */
    fun isPinned(): Boolean

    /**
     * 是否正在共享桌面
     */
    fun isScreenSharing(): Boolean

    /**
     * 是否发送了举手
     */
    fun isHandRaised(): Boolean

    /**
     * 是否订阅了视频
     */
    fun isSubscribed(): Boolean

    fun destroy()
}
