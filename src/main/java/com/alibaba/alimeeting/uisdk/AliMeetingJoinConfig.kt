/*
 * Collects join options through a builder. Callers chain Builder setters and then call build(),
 * which passes the builder to the private constructor; the init block copies each value in through
 * the Builder getters. Any flag left unset keeps the Builder's initial value. userId and
 * meetingCode must be set before build(), because init unwraps them with !!. The builder is only a
 * constructor parameter, not a property, so serializing a config writes the copied fields and
 * never the builder.
 */
package com.alibaba.alimeeting.uisdk

import java.io.Serializable

/**
 * The private constructor means every instance goes through Builder.build().
 */
class AliMeetingJoinConfig private constructor(builder: Builder) : Serializable {


    /**
     * @return 本端userId
     */
    val userId: String
    /**
     * @return 会议code
     */
    val meetingCode: String
    /**
     * @return 加入会议时是否默认打开摄像头，默认值：true
     */
    val openCameraDefault: Boolean
    /**
     * @return 加入会议时是否默认静音音频，默认值：false
     */
    val muteAudioDefault: Boolean

    /**
     * @return 是否使用安全通道传输数据
     */
    val securityTransport: Boolean

    /**
     * @return 是否使用预先提供的用户信息，默认值：false
     */
    val useProvidedUserInfo: Boolean

    /**
     * This is the only mutable property, so the details can be replaced after build(); when it is
     * null, AliMeetingUIManager.join requires a registered data source instead.
     */
    var meetingDetailConfig: AliMeetingDetailConfig?
    val onlyMasterCanMuteAudio: Boolean
    val onlyMasterCanHangUp: Boolean
    val showMeetingFinishPage: Boolean

    /**
     * return 是否默认打开扬声器，默认值：true
     */
    val openSpeakerDefault: Boolean

    /**
     * @return 是否开启全屏区域内处理，默认值：true
     */
    val enableFullScreenHanlde: Boolean

    init {
        // Throws NullPointerException when setUserId was never called, since the Builder field
        // starts as null; the same holds for setMeetingCode on the next line.
        userId = builder.getUserId()!!
        meetingCode = builder.getMeetingCode()!!
        openCameraDefault = builder.getOpenCameraDefault()
        muteAudioDefault = builder.getMuteAudioDefault()
        securityTransport = builder.getSecurityTransport()
        // Builder has no setter for useProvidedUserInfo, showMeetingFinishPage, openSpeakerDefault
        // or enableFullScreenHanlde, so each built config carries their initial Builder values:
        // false, false, true and true.
        useProvidedUserInfo = builder.getUseProvidedUserInfo()
        meetingDetailConfig = builder.getMeetingDetailConfig()
        onlyMasterCanMuteAudio = builder.getOnlyMasterCanMuteAudio()
        onlyMasterCanHangUp = builder.getOnlyMasterCanHangUp()
        showMeetingFinishPage = builder.getShowMeetingFinishPage()
        openSpeakerDefault = builder.getOpenSpeakerDefault()
        enableFullScreenHanlde = builder.getEnableFullScreenHanlde()
    }

    /**
     * Each setter stores its argument and returns the same Builder so calls chain; a second call
     * on the same field overwrites the first.
     */
    class Builder {
        private var userId: String? = null
        private var meetingCode: String? = null
        private var openCameraDefault = true
        private var muteAudioDefault = false// 加入会议时默认不静音音频
        /**
         * Starts true, so transport stays on unless setSecurityTransport(false) is called.
         */
        private var securityTransport = true//是否使用可靠通道
        private var useProvidedUserInfo = false
        private var onlyMasterCanMuteAudio = false//是否开启只有主持人可以禁音功能
        private var onlyMasterCanHangUp = false//是否开启只有主持人可以挂断会议功能
        private var showMeetingFinishPage = false//是否显示结束会议界面
        private var openSpeakerDefault = true//是否默认打开扬声器
        private var enableFullScreenHanlde = true//是否开启全屏处理，默认开启

        /**
         * The getters are what the init block of AliMeetingJoinConfig reads.
         */
        fun getUserId(): String? {
            return userId
        }

        fun getMeetingCode(): String? {
            return meetingCode
        }

        fun getOpenCameraDefault(): Boolean {
            return openCameraDefault
        }

        fun getMuteAudioDefault(): Boolean {
            return muteAudioDefault
        }

        fun getSecurityTransport(): Boolean {
            return securityTransport
        }

        fun getUseProvidedUserInfo(): Boolean {
            return useProvidedUserInfo
        }

        /**
         * This is an ordinary Builder field declared among the getters; it stays null until
         * setMeetingDetailConfig is called.
         */
        private var meetingDetailConfig: AliMeetingDetailConfig? = null

        fun getMeetingDetailConfig(): AliMeetingDetailConfig? {
            return meetingDetailConfig
        }

        fun getOnlyMasterCanMuteAudio(): Boolean {
            return onlyMasterCanMuteAudio
        }

        fun getOnlyMasterCanHangUp(): Boolean {
            return onlyMasterCanHangUp
        }

        fun getShowMeetingFinishPage(): Boolean {
            return showMeetingFinishPage
        }

        /**
         * @return 是否默认打开扬声器，默认值：true
         */
        fun getOpenSpeakerDefault(): Boolean {
            return openSpeakerDefault
        }

        /**
         * @return 是否开启全屏处理，默认值：true
         */
        fun getEnableFullScreenHanlde(): Boolean {
            return enableFullScreenHanlde
        }

        /**
         * 设置本端userId
         *
         * @param userId 即端标识ID
         * @return AliMeetingJoinConfig Builder
         */
        fun setUserId(userId: String): Builder {
            this.userId = userId
            return this
        }

        /**
         * 设置会议码
         *
         * @param meetingCode 会议码
         * @return AliMeetingJoinConfig Builder
         */
        fun setMeetingCode(meetingCode: String): Builder {
            this.meetingCode = meetingCode
            return this
        }

        /**
         * 加入会议时是否默认打开摄像头
         *
         * @param openCameraDefault 加入会议时是否默认打开摄像头
         * @return AliMeetingJoinConfig Builder
         */
        fun setOpenCameraDefault(openCameraDefault: Boolean): Builder {
            this.openCameraDefault = openCameraDefault
            return this
        }

        /**
         * 加入会议时是否默认静音音频
         *
         * @param muteAudioDefault 是否默认静音音频
         * @return AliMeetingJoinConfig Builder
         */
        fun setMuteAudioDefault(muteAudioDefault: Boolean): Builder {
            this.muteAudioDefault = muteAudioDefault
            return this
        }

        /**
         * 是否只有主持人可以禁音其他人
         *
         * @param onlyMasterCanMuteAudio 是否只有主持人可以禁音其他人
         * @return AliMeetingJoinConfig Builder
         */
        fun setOnlyMasterCanMuteAudio(onlyMasterCanMuteAudio: Boolean): Builder {
            this.onlyMasterCanMuteAudio = onlyMasterCanMuteAudio
            return this
        }

        /**
         * 是否只有主持人可以挂断其他人
         *
         * @param onlyMasterCanHangUp 是否只有主持人可以挂断其他人
         * @return AliMeetingJoinConfig Builder
         */
        fun setOnlyMasterCanHangUp(onlyMasterCanHangUp: Boolean): Builder {
            this.onlyMasterCanHangUp = onlyMasterCanHangUp
            return this
        }

        /**
         * 是否使用可靠通道传输数据
         *
         * @param securityTransport 是否使用可靠通道传输数据
         * @return AliMeetingJoinConfig Builder
         */
        fun setSecurityTransport(securityTransport: Boolean): Builder {
            this.securityTransport = securityTransport
            return this
        }

        /**
         * Builds a fresh AliMeetingDetailConfig from the arguments and replaces any earlier one.
         * Its meetingCode is stored apart from the value given to setMeetingCode and is never
         * compared with it.
         */
        fun setMeetingDetailConfig(meetingAppId: String, meetingToken: String, meetingDomain: String, meetingCode: String, meetingUUID: String, memberUUID: String, rateLink: String?): Builder {
            this.meetingDetailConfig = AliMeetingDetailConfig(meetingAppId, meetingToken, meetingDomain, meetingCode, meetingUUID, memberUUID, rateLink)
            return this
        }

        /**
         * Each call makes a new config from the Builder's current state, so later setter calls do
         * not change configs that were already built.
         */
        fun build(): AliMeetingJoinConfig {
            return AliMeetingJoinConfig(this)
        }


    }
}
