/*
 * Turns status pushes from a message channel into user-list and device notifications for an
 * optional observer, and sends meeting-control requests over the same channel. An incoming message
 * is parsed into a StatusEventBody. Its member and room JSON strings are expanded into
 * AMSDKUserState items, and then its eventId picks which observer callback fires. The first
 * user-list event (eventId 22) is treated as the initial sync and later ones as updates, which the
 * initialized flag tracks. Each outgoing action builds a JSON body, sends it with
 * messageChannel.sendMessage, and converts the channel callback into the caller's action or result
 * callback.
 */
package com.obravex.meeting.impl.status

import android.os.Build
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.obravex.mediasdk.connection.AMRTCIceServer
import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.api.member.AMSDKCallType
import com.obravex.meeting.api.network.AMSDKResultCallBack
import com.obravex.meeting.impl.AMSDKMeetingManagerImpl
import com.obravex.meeting.impl.AMSDKMemberType
import com.obravex.meeting.impl.actions.AMSDKMeetingActionHandler
import com.obravex.meeting.impl.entity.AMSDKMeetingInfo
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.member.AMSDKDeviceMsg
import com.obravex.meeting.impl.member.AMSDKInternalMeetingClient
import com.obravex.meeting.impl.member.AMSDKUserMsg
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKJsonObjectBuilder
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.buildJsonObject

/**
 * Subclasses can override logTag. The constructor registers the bridge as a channel observer
 * before connect is called, so pushes can reach onWsMessage as soon as the channel delivers them.
 */
internal abstract class AMSDKBaseClientMessageBridge(messageChannel: AMSDKMessageChannel, appointmentId: Long, observer: AMSDKClientMessageObserver?) :
        AMSDKMeetingActionHandler, AMSDKChannelObserver, AMSDKClientMessageBridge {
    var messageChannel: AMSDKMessageChannel
        private set
    var appointmentId: Long = appointmentId
        private set
    var observer: AMSDKClientMessageObserver? = observer
        private set
    /**
     * Stays false until the first eventId 22 is handled, and switches dispatchUserListEvent from
     * sync mode to update mode. The shown code never sets it back to false, not even in
     * disconnect.
     */
    private var initialized = false

    init {
        this.messageChannel = messageChannel
        messageChannel.addObserver(this)
    }

    /**
     * The channel is opened first and the bridge then adds itself as an observer of that channel.
     */
    override fun connect() {
        messageChannel.connect()
        messageChannel.addObserver(this)
    }

    override fun setObserver(observer: AMSDKClientMessageObserver?) {
        this.observer = observer
    }

    /**
     * The bridge detaches itself from the channel before the channel is told to disconnect.
     */
    override fun disconnect() {
        AMSDKLogger.logDebug(logTag, "disconnect")
        messageChannel.removeObserver(this)
        messageChannel.disconnect()
    }

    open val logTag: String
        get() = "AMSDKWSMessage_Base"

    /**
     * The type argument is not read here. A null parse result or a null body ends the call
     * silently. Any exception is caught and logged with the raw data, including exceptions thrown
     * by observer callbacks during dispatch, so none reaches the channel.
     */
    override fun onWsMessage(type: String, message: AMSDKWSMessageResponse, from: String) {
        try {
            AMSDKLogger.logDebug(logTag, "receive raw from:$from  message:" + message.data)
            val event = JSON.parseObject(message.data, StatusEventBody::class.java)
                    ?: return
            val response = event.body
            if (response != null) {
                val memberList = response.memberList
                if (memberList != null) {
                    val list: MutableList<AMSDKUserState> = ArrayList()
                    // Each list entry is itself a JSON string parsed on its own. Entries that
                    // parse to null are dropped without a log line.
                    for (memberItem in memberList) {
                        val state = JSON.parseObject(memberItem, AMSDKUserState::class.java)
                        if (state != null) {
                            // The raw text is kept so that fillUserMsgs can pass it on as the
                            // remark of the user message.
                            state.originalJsonStr = memberItem
                            list.add(state)
                        }
                    }
                    response.memberListItems = list
                }
                val roomList = response.roomList
                if (roomList != null) {
                    val list: MutableList<AMSDKUserState> = ArrayList()
                    for (roomItem in roomList) {
                        val state = JSON.parseObject(roomItem, AMSDKUserState::class.java)
                        if (state != null) {
                            state.originalJsonStr = roomItem
                            list.add(state)
                        }
                    }
                    response.roomListItems = list
                }
                // Dispatch must follow the expansion, because toUserMsgList and notifyDeviceList
                // read memberListItems and roomListItems, not the raw string lists.
                dispatchStatusEvent(response)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AMSDKLogger.logErrorWithThrowable(logTag, "Wrong format msg:" + message.data, e)
        }
    }

    /**
     * Every event is reported to the monitor first, even one with an unknown id. Ids 0, 7 and 10
     * become single-user list changes of types 5, 4 and 1. Ids 20 and 21 send the full list as
     * types 2 and 3, and 25 signals onConnected. Any other id is only logged as a warning.
     */
    private fun dispatchStatusEvent(response: AMSDKStateResponse) {
        AMSDKLogger.logDebug(logTag, "onStatusEvent " + response.eventId + " " + response)
        reportStatusMonitor(response)
        when (response.eventId) {
            0 -> dispatchNormalEvent(5, response)
            1 -> dispatchDeviceLeaveEvent(response)
            2 -> dispatchDeviceJoinEvent(response)
            3 -> dispatchFreeSwitchCallEvent(response)
            4 -> dispatchMcuCallEvent(response)
            5 -> dispatchAudioOnEvent(response)
            6 -> dispatchAudioOffEvent(response)
            7 -> dispatchNormalEvent(4, response)
            8 -> dispatchRoomCallEvent(response)
            9 -> dispatchMemberCallEvent(response)
            10 -> dispatchNormalEvent(1, response)
            20 -> observer?.onUserListChanged(2, toUserMsgList(response))
            21 -> observer?.onUserListChanged(3, toUserMsgList(response))
            22 -> dispatchUserListEvent(response)
            25 -> observer?.onConnected()
            else -> AMSDKLogger.logWarn(logTag, "unhandle event id")
        }
    }

    /**
     * The whole response is serialized into the status parameter. A missing memberUUID is sent as
     * an empty string, not left out.
     */
    private fun reportStatusMonitor(response: AMSDKStateResponse) {
        val params: MutableMap<String, String> = HashMap()
        params["member"] = response.memberUUID ?: ""
        val statusStr = JSON.toJSONString(response)
        params["status"] = statusStr
        params["level"] = "info"
        AMSDKMonitor.reportEvent("conference", "receiveMemberStatus", params)
    }

    /**
     * Call order matters to the observer. The first event calls onUserListChanged(0), then sends
     * device notifications with isSync true, then calls onUserListChanged(6). For example, a first
     * event with two online members gives type 0, two onDeviceChanged(…, true) and then type 6.
     * Later events give type 7 followed by device notifications with isSync false.
     */
    private fun dispatchUserListEvent(response: AMSDKStateResponse) {
        val userMsgList = toUserMsgList(response)
        if (initialized) {
            observer?.onUserListChanged(7, userMsgList)
            notifyDeviceList(response.memberListItems, false)
            notifyDeviceList(response.roomListItems, false)
        } else {
            initialized = true
            observer?.onUserListChanged(0, userMsgList)
            notifyDeviceList(response.memberListItems, true)
            notifyDeviceList(response.roomListItems, true)
            observer?.onUserListChanged(6, userMsgList)
        }
    }

    /**
     * Member and room call events both build a device message of msgType 3 and apply the call
     * state. The two handlers currently do the same thing.
     */
    private fun dispatchMemberCallEvent(response: AMSDKStateResponse) {
        val deviceMsg = buildDeviceMsg(3, response)
        applyCallState(response.callState, deviceMsg)
        observer?.onDeviceChanged(deviceMsg, false)
    }

    private fun dispatchRoomCallEvent(response: AMSDKStateResponse) {
        val deviceMsg = buildDeviceMsg(3, response)
        applyCallState(response.callState, deviceMsg)
        observer?.onDeviceChanged(deviceMsg, false)
    }

    private fun dispatchNormalEvent(type: Int, response: AMSDKStateResponse) {
        observer?.let {
            AMSDKLogger.logDebug(logTag, "normal event " + AMSDKUserMsg.getTypeName(type))
            it.onUserListChanged(type, buildUserMsgList(response))
        }
    }

    /**
     * Audio events use msgType 4 and set talking directly. The event's callState is not applied,
     * so the other flags stay at their defaults.
     */
    private fun dispatchAudioOffEvent(response: AMSDKStateResponse) {
        val deviceMsg = buildDeviceMsg(4, response)
        deviceMsg.talking = false
        observer?.onDeviceChanged(deviceMsg, false)
    }

    private fun dispatchAudioOnEvent(response: AMSDKStateResponse) {
        val deviceMsg = buildDeviceMsg(4, response)
        deviceMsg.talking = true
        observer?.onDeviceChanged(deviceMsg, false)
    }

    /**
     * MCU and FreeSWITCH call events both produce msgType 2 with the call state applied.
     */
    private fun dispatchMcuCallEvent(response: AMSDKStateResponse) {
        val deviceMsg = buildDeviceMsg(2, response)
        applyCallState(response.callState, deviceMsg)
        observer?.onDeviceChanged(deviceMsg, false)
    }

    private fun dispatchFreeSwitchCallEvent(response: AMSDKStateResponse) {
        val deviceMsg = buildDeviceMsg(2, response)
        applyCallState(response.callState, deviceMsg)
        observer?.onDeviceChanged(deviceMsg, false)
    }

    /**
     * A join produces msgType 1, while a leave (below) produces msgType 0.
     */
    private fun dispatchDeviceJoinEvent(response: AMSDKStateResponse) {
        val deviceMsg = buildDeviceMsg(1, response)
        applyCallState(response.callState, deviceMsg)
        observer?.onDeviceChanged(deviceMsg, false)
    }

    private fun dispatchDeviceLeaveEvent(response: AMSDKStateResponse) {
        val deviceMsg = buildDeviceMsg(0, response)
        applyCallState(response.callState, deviceMsg)
        observer?.onDeviceChanged(deviceMsg, false)
    }

    /**
     * Only msgType, uuid, phone number and deviceType are filled here. Call-state flags are added
     * afterwards by applyCallState, where a handler calls it.
     */
    private fun buildDeviceMsg(msgType: Int, response: AMSDKStateResponse): AMSDKDeviceMsg {
        val deviceType = parseMemberSource(response.memberSource)
        return AMSDKDeviceMsg(
                msgType = msgType,
                uuid = response.memberUUID,
                phoneNum = response.callNumber,
                deviceType = deviceType)
    }

    /**
     * A null state leaves the message flags as they were. Each flag is true only for the exact
     * integer 1, so mute = 2 or mute = 0 both give false.
     */
    private fun applyCallState(state: AMSDKCallState?, msg: AMSDKDeviceMsg) {
        if (state != null) {
            msg.hasVideo = 1 == state.hasVideo
            msg.talking = 1 == state.talking
            msg.mute = 1 == state.mute
            msg.vmute = 1 == state.vmute
            msg.online = state.online == 1
            msg.ringing = state.ringing == 1
        }
    }

    /**
     * Returns at most one entry, and none when memberUUID is null. The muted field is filled from
     * callState.ringing, extra carries newUUID, and the member type is always MEMBER_INNER.
     */
    private fun buildUserMsgList(response: AMSDKStateResponse): List<AMSDKUserMsg> {
        val list: MutableList<AMSDKUserMsg> = ArrayList()
        val memberUUID = response.memberUUID
        if (memberUUID != null) {
            val callState = response.callState
            val isRinging = if (callState != null) callState.ringing == 1 else false
            val microUserMsg = AMSDKUserMsg(
                    uuid = memberUUID,
                    memberType = AMSDKMemberType.MEMBER_INNER,
                    roomType = "normal",
                    muted = isRinging,
                    extra = response.newUUID)
            AMSDKLogger.logDebug(logTag, "user msg is $microUserMsg")
            list.add(microUserMsg)
        }
        return list
    }

    /**
     * Null or empty lists produce no notifications. Every device message built here has deviceType
     * 3 and the entry's extension phone as its number.
     */
    private fun notifyDeviceList(list: List<AMSDKUserState>?, isSync: Boolean) {
        if (list == null || list.isEmpty()) {
            return
        }
        for (userState in list) {
            val callState = userState.callState
            // The && binds tighter than the ||. Entries without a call state are always skipped,
            // but offline entries are skipped only during sync.
            if (callState == null || callState.online != 1 && isSync) {
                AMSDKLogger.logDebug("AMSDKWSMessage", "add device and  drop userInfo: $userState")
                continue
            }
            // In sync mode every kept entry is msgType 0. In update mode online = 1 gives 0 and
            // any other online value gives 1. For example, a member with online = 0 in a later
            // user-list event is reported as msgType 1.
            val event = if (isSync) 0 else if (callState.online != 1) 1 else 0
            val deviceMsg = AMSDKDeviceMsg(
                    msgType = event,
                    deviceType = 3,
                    uuid = userState.memberUUID,
                    phoneNum = userState.extensionPhone)
            applyCallState(userState.callState, deviceMsg)
            observer?.onDeviceChanged(deviceMsg, isSync)
        }
    }

    /**
     * A null or empty source gives 3, FreeSWITCH gives 1 and MCU gives 2, with case ignored. Any
     * other text gives 0, so "mcu" gives 2 and "SIP" gives 0.
     */
    private fun parseMemberSource(memberSource: String?): Int {
        if (TextUtils.isEmpty(memberSource)) {
            return 3
        }
        if ("FreeSWITCH".equals(memberSource, ignoreCase = true)) {
            return 1
        }
        return if ("MCU".equals(memberSource, ignoreCase = true)) {
            2
        } else 0
    }

    /**
     * Members are added before rooms, so observers see that order. Entries with a null memberUUID
     * are left out.
     */
    protected fun toUserMsgList(response: AMSDKStateResponse): List<AMSDKUserMsg> {
        val list: MutableList<AMSDKUserMsg> = ArrayList()
        val itemList = response.memberListItems
        fillUserMsgs(itemList, list)
        val itemRoomList = response.roomListItems
        fillUserMsgs(itemRoomList, list)
        return list
    }

    /**
     * If either list is null, nothing is added. Type defaults to MEMBER_OUTER and role to
     * "normal", so an unknown memberType keeps those defaults.
     */
    private fun fillUserMsgs(itemList: List<AMSDKUserState>?, list: MutableList<AMSDKUserMsg>?) {
        if (itemList == null || list == null) {
            return
        }
        for (item in itemList) {
            val memberUUID = item.memberUUID
            if (memberUUID != null) {
                var type: AMSDKMemberType
                var role: String
                var userId = item.roomId
                type = AMSDKMemberType.MEMBER_OUTER
                role = "normal"
                when (item.memberType) {
                    1 -> type = AMSDKMemberType.MEMBER_INNER
                    // For meeting rooms an empty roomId falls back to empId. A roomType of 1 marks
                    // the role as "mcu".
                    2 -> {
                        type = AMSDKMemberType.MEMBER_MEETING_ROOM
                        if (TextUtils.isEmpty(userId)) {
                            userId = item.empId
                        }
                        role = if (item.roomType == 1) "mcu" else "normal"
                    }
                    3 -> type = AMSDKMemberType.MEMBER_OUTER
                    else -> {
                    }
                }
                // Missing extension phone and cellphone become empty strings. The named arguments
                // put deptName into sipAddress, deptNameSplit into email, userAvatarUrl into
                // location, jobDesc into jobTitle and the raw entry JSON into remark.
                val userMsg = AMSDKUserMsg(
                        memberUUID,
                        item.displayName,
                        type,
                        role,
                        item.screenCode,
                        item.empId,
                        item.extensionPhone ?: "",
                        item.cellphone ?: "",
                        item.email,
                        userId,
                        sipAddress = item.deptName,
                        email = item.deptNameSplit,
                        location = item.userAvatarUrl,
                        jobTitle = item.jobDesc,
                        remark = item.originalJsonStr
                )
                list.add(userMsg)
            }
        }
    }

    /**
     * appointmentId is read each time a request body is built, so a new value only affects
     * requests sent after this call.
     */
    override fun setAppointmentId(appointmentId: Long) {
        this.appointmentId = appointmentId
    }

    /**
     * The body carries appointmentId, the target uuid (which may be null) and the mute flag. The
     * success payload is ignored. A failure folds the code and message into one error string.
     */
    override fun muteMember(uuid: String?, isMute: Boolean, callBack: AMSDKActionCallBack?) {
        val body = AMSDKChannelMsgBody("meeting_control", "mute", buildJsonObject {
            this["appointmentId"] = appointmentId
            this["memberUuid"] = uuid
            this["status"] = isMute
        })
        messageChannel.sendMessage(body, object : AMSDKMessageCallBack {
            override fun onSuccess(response: String?) {
                callBack?.onSuccess()
            }

            override fun onFailure(errorCode: String, msg: String) {
                callBack?.onError("code:$errorCode msg:$msg")
            }
        })
    }

    /**
     * Same shape as muteMember, but sends the "vmute" action.
     */
    override fun vmuteMember(uuid: String?, isMute: Boolean, callBack: AMSDKActionCallBack?) {
        val body = AMSDKChannelMsgBody("meeting_control", "vmute", buildJsonObject {
            this["appointmentId"] = appointmentId
            this["memberUuid"] = uuid
            this["status"] = isMute
        })
        messageChannel.sendMessage(body, object : AMSDKMessageCallBack {
            override fun onSuccess(response: String?) {
                callBack?.onSuccess()
            }

            override fun onFailure(errorCode: String, msg: String) {
                callBack?.onError("code:$errorCode msg:$msg")
            }
        })
    }

    /**
     * The memberUuid field is filled from client.getDisplayName(), not from a uuid value.
     */
    override fun hangUpMember(client: AMSDKInternalMeetingClient, callBack: AMSDKActionCallBack?) {
        val meetingManager: AMSDKMeetingManagerImpl? = AMSDKInstanceHolder.meetingManager
        // "ALL" is sent only when meetingManager exists and reports isMCU; otherwise, including
        // when it is null, the value is "Saturn,FreeSWITCH".
        val hangupType = if (meetingManager != null && meetingManager.isMCU()) "ALL" else "Saturn,FreeSWITCH"
        val action = AMSDKChannelMsgBody("meeting_control", "hangup", buildJsonObject {
            this["appointmentId"] = appointmentId
            this["memberUuid"] = client.getDisplayName()
            this["type"] = hangupType
        })
        messageChannel.sendMessage(action, object : AMSDKMessageCallBack {
            override fun onSuccess(response: String?) {
                callBack?.onSuccess()
            }

            override fun onFailure(errorCode: String, msg: String) {
                callBack?.onError("code:$errorCode msg:$msg")
            }
        })
    }

    /**
     * The hangup type is the fixed string "3", and the caller's user id is sent as userId.
     */
    override fun hangUpAll(owerUserId: String, callBack: AMSDKActionCallBack?) {
        val action = AMSDKChannelMsgBody("meeting_control", "hangupall", buildJsonObject {
            this["appointmentId"] = appointmentId
            this["userId"] = owerUserId
            this["type"] = "3"
        })
        messageChannel.sendMessage(action, object : AMSDKMessageCallBack {
            override fun onSuccess(response: String?) {
                callBack?.onSuccess()
            }

            override fun onFailure(errorCode: String, msg: String) {
                callBack?.onError("code:$errorCode msg:$msg")
            }
        })
    }

    /**
     * Always fails at once through the callback and sends nothing over the channel.
     */
    override fun callMember(client: AMSDKInternalMeetingClient, type: AMSDKCallType, callBack: AMSDKActionCallBack?) {
        callBack?.onError("call action not support now")
        AMSDKLogger.logWarn(logTag, "call action not support now")
    }

    /**
     * meetingId and memberUuid are set first. After that, only paramMap entries whose values are
     * neither null nor empty are added. The reply text is parsed into AMSDKMeetingInfo before
     * success is reported.
     */
    override fun getMeetingInfo(meetingId: String, memberUuid: String, paramMap: Map<String, String?>?, callBack: AMSDKResultCallBack<AMSDKMeetingInfo>) {
        val builder: AMSDKJsonObjectBuilder.() -> Unit = {
            this["meetingId"] = meetingId
            this["memberUuid"] = memberUuid
        }
        val jsonObject = buildJsonObject(builder)
        if (paramMap != null) for ((key, value) in paramMap) {
            if (!TextUtils.isEmpty(value)) {
                jsonObject.put(key, value)
            }
        }
        val action = AMSDKChannelMsgBody("meeting_control", "meetinginfo", jsonObject)
        messageChannel.sendMessage(action, object : AMSDKMessageCallBack {
            override fun onSuccess(response: String?) {
                val meetingInfo = JSON.parseObject(response, AMSDKMeetingInfo::class.java)
                callBack.onSuccess(meetingInfo)
            }

            override fun onFailure(errorCode: String, msg: String) {
                callBack.onError(errorCode, msg)
            }
        })
    }

    /**
     * Every param entry is copied as it is, null values included. The reply is parsed as a JSON
     * array of ICE servers.
     */
    override fun getIceServerList(param: Map<String, String?>?, callBack: AMSDKResultCallBack<List<AMRTCIceServer>>) {
        val body = AMSDKChannelMsgBody("meeting_control", "geticeserverlist", buildJsonObject {
            param?.forEach { (key, value) -> this[key] = value }
        })
        messageChannel.sendMessage(body, object : AMSDKMessageCallBack {
            override fun onSuccess(response: String?) {
                callBack.onSuccess(JSON.parseArray(response, AMRTCIceServer::class.java))
            }

            override fun onFailure(errorCode: String, msg: String) {
                callBack.onError(errorCode, msg)
            }
        })
    }

    /**
     * Brand and model are lowercased and trimmed, and their spaces and hyphens are turned into
     * underscores. For example, a model of "Pixel 7-Pro" is sent as "pixel_7_pro".
     */
    override fun getDeviceMediaConfig(userId: String, back: AMSDKResultCallBack<String>?) {
        var brand = Build.BRAND.lowercase()
        brand = brand.trim().replace(" ", "_").replace("-", "_")
        var deviceModel = Build.MODEL.lowercase()
        deviceModel = deviceModel.trim().replace(" ", "_").replace("-", "_")
        val body = AMSDKChannelMsgBody("meeting_control", "getclientconfig"
                , buildJsonObject {
            this["brand"] = brand
            this["model"] = deviceModel
            this["userId"] = userId
        })
        messageChannel.sendMessage(body, object : AMSDKMessageCallBack {
            override fun onSuccess(response: String?) {
                var mediaConfig: String? = null
                try {
                    // A reply that lacks mediaSDKConfig also gives null. In that case the caller
                    // still gets onSuccess, not onError.
                    mediaConfig = JSON.parseObject(response).getString("mediaSDKConfig")
                } catch (e: Exception) {
                    // an unreadable response is reported as a missing config
                }
                back?.onSuccess(mediaConfig)
            }

            override fun onFailure(errorCode: String, msg: String) {
                back?.onError(errorCode, msg)
            }
        })
    }

    /**
     * A channel close is passed to the observer as onDisconnected.
     */
    override fun onChannelClosed() {
        AMSDKLogger.logDebug(logTag, "transport on connected")
        observer?.onDisconnected()
    }

    /**
     * A topic error is reported to the monitor as a closed-socket event. Its text goes to
     * observer.onMessage, and onDisconnected is not called.
     */
    override fun onTopicError(errorMsg: String) {
        AMSDKMonitor.reportEvent("conference", "ConferenceWssClosed", mapOf("level" to "info"))
        AMSDKLogger.logDebug(logTag, "transport on on disconnect $errorMsg")
        observer?.onMessage(errorMsg)
    }
}
