/*
 * Drives one meeting session for the UI: joinMeeting resolves the meeting details, asks the
 * meeting manager to join with this object as callback, and the SDK callbacks then feed LiveData
 * that screens observe. participantList is the central state. Status callbacks replace it with
 * either a re-sorted copy or freshly wrapped Participant objects, so observers get a new value
 * each time. The staging, overview and own audio/video LiveData are built around it. One lazily
 * created focus comparator is shared by the main-speaker, pinning and staging paths, so focus set
 * in one path changes the order the others produce. The duration timer runs only from onJoined
 * until leave, finish or onCleared.
 */
package com.alibaba.alimeeting.uisdk

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.CountDownTimer
import android.support.annotation.MainThread

import com.alibaba.alimeeting.uisdk.model.Participant
import com.alibaba.alimeeting.uisdk.util.AMUISDKLogger
import com.alibaba.fastjson.JSON
import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.api.AMSDKErrorCode
import com.obravex.meeting.api.AMSDKFinishCode
import com.obravex.meeting.api.AMSDKMeetingCallBack
import com.obravex.meeting.api.AMSDKMeetingConfig
import com.obravex.meeting.api.AMSDKMeetingManager
import com.obravex.meeting.api.AMSDKMeetingStatus
import com.obravex.meeting.api.device.AMSDKDeviceManager
import com.obravex.meeting.api.device.AMSDKMediaDevice
import com.obravex.meeting.api.device.AMSDKMediaDeviceChangeCallback
import com.obravex.meeting.api.device.AMSDKMediaDeviceTransportType
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKClientType
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent
import com.obravex.meeting.api.render.AMSDKEglBase

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * Serves both as the meeting callback passed to joinMeeting and as the device-change callback
 * registered after it, so SDK events land here directly.
 */
class MeetingSessionViewModel(
    val joinMeetingConfig: AliMeetingJoinConfig,
    private val meetingManager: AMSDKMeetingManager
) : ViewModel(), AMSDKMeetingCallBack, AMSDKMediaDeviceChangeCallback {

    /**
     * Counts up rather than down. With a Long.MAX_VALUE total it never finishes in practice, and
     * each one-second tick turns the remaining time back into elapsed time. It is started only in
     * onJoined and cancelled on leave, finish and onCleared.
     */
    private var countDownTimer: CountDownTimer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
        override fun onTick(ms: Long) {
            // Elapsed time is MAX minus remaining. For example, a remaining value of
            // Long.MAX_VALUE - 5000 ms gives 5000 ms, which reaches formatDuration as 5 seconds.
            durationTextData.value =
                formatDuration(TimeUnit.MILLISECONDS.toSeconds(Long.MAX_VALUE - ms))
        }

        override fun onFinish() {

        }
    }

    // 异步获取用户信息时对应的disposable
    private var userInfoDisposable: Disposable? = null

    /**
     * 最近一次上线或下线的参与者
     */
    private val participantEvent = MutableLiveData<Participant>()

    /**
     * 会中的FinishCode，可以在
     * com.obravex.meeting.api.AMSDKFinishCode
     * 中查看具体含义
     */
    private val finishCodeData = MutableLiveData<AMSDKFinishCode>()

    /**
     * 会中的Error，可以在
     * com.alibaba.alimeeting.uisdk.MeetingError
     * 中查看具体含义
     */
    private val meetingErrorData = MutableLiveData<MeetingError>()

    /**
     * 加会流程是否开始
     */
    private val joinStartedData = MutableLiveData<Boolean>()

    /**
     * 会中结束的标志位
     */
    val meetingFinished = MutableLiveData<Boolean>()

    /**
     * 当前会议的会议码
     */
    private val meetingCodeData = MutableLiveData<String>()

    /**
     * 当前会议的持续时间
     */
    private val durationTextData = MutableLiveData<String>()

    /**
     * 全局静音状态
     */
    private val globalMuteAudioIntent = MutableLiveData<GlobalMuteAudioIntent>()

    /**
     * 所有参与者列表
     */
    val participantList = MutableLiveData<List<Participant>>()

    val audioDeviceType = MutableLiveData<AudioDeviceType>()

    /**
     * 用于展示视频通话界面的参与者列表，由所有参与者列表派生
     */
    val stagingParticipantList: MutableLiveData<List<Participant>> =
        StagingParticipantList(participantList)

    /**
     * 由所有参与者列表派生的总览列表
     */
    val overallParticipantList: LiveData<List<Participant>> =
        OverallParticipantList(participantList)

    val myAudioOn: LiveData<Boolean> = IsMyAudioOn(participantList)

    val myVideoOn: LiveData<Boolean> = IsMyVideoOn(participantList)

    /**
     * These read-only LiveData views over the private mutable fields let outside code observe
     * while only this class sets values.
     */
    val meetingError: LiveData<MeetingError>
        @MainThread get() = meetingErrorData

    val joinStarted: LiveData<Boolean>
        @MainThread get() = joinStartedData

    val muteAudioIntent: LiveData<GlobalMuteAudioIntent>
        @MainThread get() = globalMuteAudioIntent

    val focusedParticipant: LiveData<Participant>
        @MainThread get() = participantEvent;

    val finishCode: LiveData<AMSDKFinishCode>
        @MainThread get() = finishCodeData

    val durationText: LiveData<String>
        @MainThread get() = durationTextData

    val meetingCode: LiveData<String>
        @MainThread get() = meetingCodeData

    /**
     * The meeting code is set before joining so it can be shown at once and used by
     * fetchMeetingDetail. The global intent starts at MUTE, so the first toggleGlobalMuteAudio
     * passes true for every non-publisher.
     */
    init {
        meetingCodeData.value = joinMeetingConfig.meetingCode
        globalMuteAudioIntent.value = GlobalMuteAudioIntent.MUTE
    }

    override fun onStatusChanged(status: AMSDKMeetingStatus) {
        super.onStatusChanged(status)
    }

    override fun onLeft() {
        // ignore
    }

    override fun onMessage(msg: String) {
        // ignore
    }

    override fun onDeviceStateChanged(added: Boolean, device: AMSDKMediaDevice) {
        // ignore
    }

    override fun onDeviceRemoved(device: AMSDKMediaDevice) {
        // ignore
    }

    /**
     * Bluetooth maps to BLUETOOTH and USB to WIRED_HEADSET. Any other transport counts as built-in
     * audio, and the current speaker setting then picks SPEAKER_PHONE or EARPIECE.
     */
    override fun onDeviceAdded(device: AMSDKMediaDevice) {
        audioDeviceType.value =
            if (device.transportType == AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BLUETOOTH) {
                AudioDeviceType.BLUETOOTH
            } else if (device.transportType == AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_USB) {
                AudioDeviceType.WIRED_HEADSET
            } else {
                if (AMSDKDeviceManager.getManager(AliMeetingUIManager.appContext).isSpeakerEnabled()) {
                    AudioDeviceType.SPEAKER_PHONE
                } else {
                    AudioDeviceType.EARPIECE
                }
            }
    }

    /**
     * Every SDK error code collapses into UNCONCERNED_ERROR for observers; the code and
     * description reach only the log.
     */
    override fun onError(error: AMSDKErrorCode, desc: String?) {
        AMUISDKLogger.logDebug(this, className, "onError $error -- $desc")
        meetingErrorData.value = MeetingError.UNCONCERNED_ERROR
    }

    override fun onFinished(finishCode: AMSDKFinishCode, desc: String?) {
        AMUISDKLogger.logDebug(this, className, "onMeetingFinish $finishCode -- $desc")
        finishCodeData.value = finishCode
    }

    /**
     * Marks the join as started and starts the duration timer, so the shown duration counts from
     * this callback, not from joinMeeting.
     */
    override fun onJoined() {
        AMUISDKLogger.logDebug(
            this,
            className,
            "start joinMeeting, uisdk:" + AliMeetingUIManager.version + " sdkversion:" + meetingManager.getSDKVersion() + " " + joinMeetingConfig.openCameraDefault + " " + joinMeetingConfig.onlyMasterCanMuteAudio + " "
        )
        joinStartedData.value = true
        countDownTimer.start()
    }

    override fun onClientChanged(member: AMSDKMeetingClient, added: Boolean) {
        AMUISDKLogger.logDebug(
            this,
            className,
            "onStreamStatusChange ${member.getAvatarUrl()} -- $added"
        )
    }

    /**
     * Only EVENT_INIT replaces the list, wrapping each client in a new Participant. Other list
     * events leave the list as it is, yet the user info query still reruns for every event.
     */
    override fun onClientListChanged(members: List<AMSDKMeetingClient>, event: AMSDKClientListEvent) {
        when (event) {
            AMSDKClientListEvent.EVENT_INIT -> {
                participantList.value = members.map {
                    Participant(
                        it,
                        joinMeetingConfig.useProvidedUserInfo
                    )
                }.toList()
            }
            else -> {
            }
        }
        updateParticipantsUserInfo()
    }

    override fun onClientStatusChanged(client: AMSDKMeetingClient, event: AMSDKStatusEvent) {
        when (event) {
            // A client coming online goes through updateParticipant, after which user info is
            // queried again for the resulting list.
            AMSDKStatusEvent.STATUS_ONLINE -> {
                updateParticipant(client)
                updateParticipantsUserInfo()
            }
            // Audio, video, stream-ready and talking changes only rebuild the wrappers, keeping
            // the current order.
            AMSDKStatusEvent.STATUS_VIDEO,
            AMSDKStatusEvent.STATUS_AUDIO,
            AMSDKStatusEvent.STATUS_STREAM_READY,
            AMSDKStatusEvent.STATUS_TALKING -> {
                refreshParticipants()
            }
            AMSDKStatusEvent.STATUS_MAIN_SPEAKER -> {
                // If the new main speaker is screen sharing, the list is only rebuilt. Otherwise
                // the comparator's focus moves to this client's display name and a sorted copy is
                // published, so observers see the new order.
                if (client.isScreenSharing()) {
                    // 屏幕共享时只刷新参与者列表
                    refreshParticipants()
                } else {
                    // 此时，需要切换主讲人
                    focusComparator.setFocusUuid(client.getDisplayName())
                    // 触发数据更新，重新排序
                    participantList.value = participantList.value?.toList()?.sortedWith(focusComparator)
                }
            }
            else -> {
            }
        }
    }

    /**
     * The result is observed on the main thread before joining, because LiveData values set in the
     * callbacks must be set there. The device callback is registered only after a successful
     * detail fetch. An AliMeetingException, including the no-data-source case from
     * fetchMeetingDetail, maps to INVALID_MEETING_CODE; any other failure maps to NETWORK_ERROR.
     */
    @MainThread
    fun joinMeeting(eglBase: AMSDKEglBase) {
        fetchMeetingDetail().observeOn(AndroidSchedulers.mainThread()).subscribe({
            meetingManager.joinMeeting(
                buildMeetingConfig(eglBase, it),
                this
            )
            AMSDKDeviceManager.getManager(AliMeetingUIManager.appContext).addMediaDeviceChangeCallBack(this)
        }, {
            if (it is AliMeetingException) {
                meetingErrorData.value = MeetingError.INVALID_MEETING_CODE
            } else {
                meetingErrorData.value = MeetingError.NETWORK_ERROR
            }
        })
    }

    /**
     * Uses the detail already held by the join config when present. Otherwise it queries the data
     * source by user id and meeting code and stores the result back into the join config, so a
     * later call skips the query. Without a data source it fails with AliMeetingException.
     */
    private fun fetchMeetingDetail(): Single<AliMeetingDetailConfig> {
        return joinMeetingConfig.meetingDetailConfig?.let {
            Single.just(it)
        } ?: run {
            AliMeetingUIManager.getDataSource()?.let {
                // The fallback string is sent only when the meeting code LiveData holds null.
                it.getMeetingDetail(joinMeetingConfig.userId, meetingCodeData.value ?: "UNKNOWN_MEETING_CODE")
                    .map { meetingDetailConfig ->
                        joinMeetingConfig.meetingDetailConfig = meetingDetailConfig
                        meetingDetailConfig
                    }
            } ?: run {
                Single.error(AliMeetingException("no data source provider"))
            }
        }
    }

    /**
     * leaveMeeting and finishMeeting both stop the timer and raise meetingFinished; they differ
     * only in which meeting manager method they call.
     */
    @MainThread
    fun leaveMeeting() {
        meetingManager.leaveMeeting()
        countDownTimer.cancel()
        meetingFinished.value = true
    }

    @MainThread
    fun finishMeeting() {
        meetingManager.finishMeeting()
        countDownTimer.cancel()
        meetingFinished.value = true
    }

    /**
     * Stops the timer and disposes any pending user info query, so its result is not applied after
     * the ViewModel is cleared.
     */
    override fun onCleared() {
        countDownTimer.cancel()
        userInfoDisposable?.dispose()
        super.onCleared()
    }

    /**
     * Works on a set copy of the current list and does nothing while the list is null. A pinned
     * client is added, and a screen-share client also takes focus. Any other client loses focus,
     * has destroy() called and is removed. changed holds the set's add or remove result, so when
     * the set reports no change, neither participantEvent nor the list is published.
     */
    fun updateParticipant(client: AMSDKMeetingClient) {
        var changed = false
        val old = participantList.value
        old?.toMutableSet()?.apply {
            val clientToUpdate = Participant(client, joinMeetingConfig.useProvidedUserInfo)
            changed = if (client.isPinned()) {
                if (client.getClientType() == AMSDKClientType.TYPE_SCREEN_SHARE) {
                    focusComparator.setFocusUuid(client.getDisplayName())
                }
                this.add(clientToUpdate)
            } else {
                focusComparator.clearFocus(clientToUpdate.getDisplayName())
                // destroy() runs whenever the client is not pinned, even if the set holds no
                // matching participant.
                client.destroy()
                this.remove(clientToUpdate)
            }
            if (changed) {
                participantEvent.value = clientToUpdate
                // Copying through a set does not keep order, so the list is re-sorted with the
                // shared comparator before it is published.
                participantList.value = toList().sortedWith(focusComparator)
            }
        }
    }

    /**
     * Runs only when the host supplies user info. It collects the non-null user ids of the current
     * list and queries the data source for them. Any previous query still in flight is disposed
     * first, so only the latest result is applied.
     */
    private fun updateParticipantsUserInfo() {
        if (!joinMeetingConfig.useProvidedUserInfo) {
            return
        }

        AliMeetingUIManager.getDataSource()?.let {
            participantList.value?.let { participants ->
                val userIds = ArrayList<String>(participants.size)
                participants.forEach { participant ->
                    participant.userId?.let { id -> userIds.add(id) }
                }

                userInfoDisposable?.dispose()
                userInfoDisposable = it.getUserInfos(userIds)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        AMUISDKLogger.logDebug(
                            this,
                            className,
                            "query userInfo success, details:"
                        )
                        // Details are written onto the participant objects taken when the query
                        // started, matched by user id; ids with no entry are only logged.
                        // refreshParticipants then republishes the list.
                        participants.forEach { participant ->
                            participant.userId?.let { id ->
                                it[id]?.let { detail ->
                                    AMUISDKLogger.logWarning(
                                        this,
                                        className, "user with id $id has detail: ${JSON.toJSONString(detail)}")
                                    participant.setUserData(detail)
                                } ?: run {
                                    AMUISDKLogger.logWarning(this, className, "user with id $id has no detail")
                                }
                            } ?: run {
                                AMUISDKLogger.logWarning(this, className, "user with id ${participant.userId} has no detail")
                            }
                        }
                        refreshParticipants()
                    }, { throwable ->
                        AMUISDKLogger.logError(this, className, "query userInfo failed", throwable)
                    })
            }
        } ?: run {
            AMUISDKLogger.logError(
                this,
                className,
                "query userInfo failed as AliMeetingUIManager.meetingDataSource is empty"
            )
        }
    }

    /**
     * appContext must be set before joining, or the !! throws. Video support is always requested;
     * the other values come from the join config and the fetched meeting detail.
     */
    private fun buildMeetingConfig(eglBase: AMSDKEglBase, meetingDetailConfig: AliMeetingDetailConfig): Map<String, Any?> {
        return AMSDKMeetingConfig.Builder(AliMeetingUIManager.appContext!!, meetingDetailConfig.meetingUUID)
            .withMeetingToken(meetingDetailConfig.meetingToken)
            .withMeetingDomain(meetingDetailConfig.meetingDomain)
            .withMemberUuid(meetingDetailConfig.memberUUID)
            .withClientAppId(meetingDetailConfig.meetingAppId)
            .withEglBase(eglBase)
            .withUserId(joinMeetingConfig.userId)
            .withSpeakerEnabled(joinMeetingConfig.openSpeakerDefault)
            .withCameraOpen(joinMeetingConfig.openCameraDefault)
            .withMuteAudio(joinMeetingConfig.muteAudioDefault)
            .withSupportVideo(true)
            .withSecureTransport(joinMeetingConfig.securityTransport)
            .build()
    }

    /**
     * Both own-media toggles act on getMainSpeaker, the first participant whose isPublisher() is
     * true. They do nothing if the list is null or holds no such participant.
     */
    @MainThread
    fun toggleMyAudio() {
        getMainSpeaker()?.let {
            toggleParticipantAudio(it)
        }
    }

    @MainThread
    fun toggleMyVideo() {
        getMainSpeaker()?.let {
            toggleVideo(it)
        }
    }

    /**
     * The camera is set to the opposite of hasVideo(), and setParticipantVideo gets the negation
     * of that target. For example, hasVideo() true gives enableCamera(false) and off = true.
     */
    @MainThread
    private fun toggleVideo(participant: Participant) {
        val targetVideoIsOn = !participant.hasVideo()
        AMSDKDeviceManager.getManager(AliMeetingUIManager.appContext).enableCamera(targetVideoIsOn)
        setParticipantVideo(participant, !targetVideoIsOn)
    }

    /**
     * Calls setScreenShareEnabled with the off flag. On success the list is rebuilt so observers
     * see the new state; on failure the message is only logged.
     */
    @MainThread
    private fun setParticipantVideo(participant: Participant, off: Boolean) {
        participant.setScreenShareEnabled(off, object : AMSDKActionCallBack {
            override fun onSuccess() {
                refreshParticipants()
            }

            override fun onError(message: String?) {
                AMUISDKLogger.logDebug(this, className, message)
            }
        })
    }

    /**
     * Passes the participant's current hasAudio() value as the on flag to setParticipantAudio.
     */
    @MainThread
    fun toggleParticipantAudio(participant: Participant) {
        setParticipantAudio(participant, participant.hasAudio())
    }

    /**
     * Calls setVideoEnabled with the on flag. As with video, success republishes the list and
     * errors are only logged.
     */
    @MainThread
    private fun setParticipantAudio(participant: Participant, on: Boolean) {
        participant.setVideoEnabled(on, object : AMSDKActionCallBack {
            override fun onSuccess() {
                refreshParticipants()
            }

            override fun onError(message: String?) {
                AMUISDKLogger.logDebug(this, className, message)
            }
        })
    }

    @MainThread
    fun clearActionCallback(participant: Participant) {
        participant.requestStop(null)
    }

    @MainThread
    fun getMainSpeaker(): Participant? =
        participantList.value?.firstOrNull {
            it.isPublisher()
        }

    /**
     * Each non-publisher gets on = (intent == MUTE), and then the intent flips through reversed().
     * Starting from MUTE, the first call passes true to each of them.
     */
    fun toggleGlobalMuteAudio() {
        participantList.value?.filter { !it.isPublisher() }?.forEach {
            setParticipantAudio(it, globalMuteAudioIntent.value == GlobalMuteAudioIntent.MUTE)
        }
        globalMuteAudioIntent.value = globalMuteAudioIntent.value?.reversed()
    }

    /**
     * Wraps each existing client in a new Participant and publishes the new list in the same
     * order. Assigning a new list is what notifies observers of changes that happened inside the
     * clients. A null list is left untouched.
     */
    fun refreshParticipants() {
        val old = participantList.value
        old?.let {
            val clonedList = ArrayList<Participant>(it.size)
            it.forEach { olderParticipant ->
                clonedList.add(
                    Participant(
                        olderParticipant.client,
                        joinMeetingConfig.useProvidedUserInfo
                    )
                )
            }
            participantList.value = clonedList
        }

    }

    /**
     * Reorders only the staging list and leaves participantList as it is. The focus it sets lives
     * in the shared comparator, though, so later sorts of participantList use it too. A null
     * staging list is assigned back as null.
     */
    @MainThread
    fun updateStagingParticipants(participant: Participant) {
        val list = stagingParticipantList.value?.toMutableList()
        focusComparator.setFocusUuid(participant.getDisplayName())
        list?.sortWith(focusComparator)
        stagingParticipantList.value = list
    }

    /**
     * Created on first use and shared by every sort in this class.
     */
    private val focusComparator by lazy { FocusParticipantComparator() }

    companion object {
        /**
         * Simple class name passed as the tag argument to every log call.
         */
        private val className = MeetingSessionViewModel::class.java.simpleName
    }
}
