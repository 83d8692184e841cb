/*
 * Declares the meeting operations a client can ask for. Lookups for meeting info, device media
 * config and ICE servers return data through result callbacks. Member actions (mute, video mute,
 * hang up one or all, call) use action callbacks that only report success or failure. In the shown
 * implementation, every member action sends the appointment id stored by setAppointmentId.
 */
package com.obravex.meeting.impl.actions

import com.obravex.mediasdk.connection.AMRTCIceServer
import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.api.member.AMSDKCallType
import com.obravex.meeting.api.network.AMSDKResultCallBack
import com.obravex.meeting.impl.entity.AMSDKMeetingInfo
import com.obravex.meeting.impl.member.AMSDKInternalMeetingClient

interface AMSDKMeetingActionHandler {
    /**
     * Stores the appointment that later member actions refer to; it is not passed to each action.
     */
    fun setAppointmentId(appointmentId: Long)

    /**
     * 获取会议基础信息
     */
    fun getMeetingInfo(
        meetingId: String,
        memberUuid: String,
        headers: Map<String, String?>?,
        callBack: AMSDKResultCallBack<AMSDKMeetingInfo>
    )

    fun getDeviceMediaConfig(userId: String, back: AMSDKResultCallBack<String>?)

    /**
     * Delivers the servers as a list through callBack, with a code and message on error.
     */
    fun getIceServerList(headers: Map<String, String?>?, callBack: AMSDKResultCallBack<List<AMRTCIceServer>>)

    /**
     * 会场静音/取消静音接口
     */
    fun muteMember(memberUuid: String?, mute: Boolean, back: AMSDKActionCallBack?)

    /**
     * 会场挂断(个人)接口
     */
    fun hangUpMember(client: AMSDKInternalMeetingClient, back: AMSDKActionCallBack?)

    /**
     * 会场挂断(全部)接口
     */
    fun hangUpAll(ownerId: String, back: AMSDKActionCallBack?)

    /**
     * 会场静视频/取消静视频接口
     */
    fun vmuteMember(memberUuid: String?, mute: Boolean, back: AMSDKActionCallBack?)

    /**
     * 呼叫会场接口-支持分机和手机端
     */
    fun callMember(client: AMSDKInternalMeetingClient, callType: AMSDKCallType, back: AMSDKActionCallBack?)
}
