/*
 * Sends meeting control and lookup requests through the injected network client, with each request
 * method using its own endpoint. Every request first passes through checkClient, which reports a
 * missing client to the callback and skips the call. Replies go through wrapper callbacks that
 * report any API error to AMSDKMonitor before forwarding it. For action calls, success is reduced
 * to a bare signal and errors to a JSON string. The appointment id is the only mutable state.
 */
package com.obravex.meeting.impl.actions

import android.os.Build
import com.alibaba.fastjson.JSON
import com.obravex.mediasdk.connection.AMRTCIceServer
import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.api.member.AMSDKCallType
import com.obravex.meeting.api.network.AMSDKNetworkCallClient
import com.obravex.meeting.api.network.AMSDKResultCallBack
import com.obravex.meeting.impl.entity.AMSDKMeetingInfo
import com.obravex.meeting.impl.member.AMSDKInternalMeetingClient
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.jsonObject
import java.util.Locale

class AMSDKNetworkMeetingActionHandlerImpl(
    private val networkClient: AMSDKNetworkCallClient?
) : AMSDKMeetingActionHandler {
    private val logTag: String = "AMSDKNetworkMeetingAction"
    /**
     * Null until setAppointmentId runs: hang-up and call then send a null value, while mute and
     * vmute send the text "null".
     */
    private var appointmentId: Long? = null

    /**
     * Returns the client or null; on null the action callback, if any, hears of it, and the
     * caller's ?. chain skips the request.
     */
    private fun checkClient(back: AMSDKActionCallBack?): AMSDKNetworkCallClient? {
        val client: AMSDKNetworkCallClient? = networkClient
        if (client == null && back != null) {
            back.onError("no validate network client")
        }
        return client
    }

    /**
     * Same check for data-returning callbacks, whose onError also takes a code; an empty code
     * marks this local failure.
     */
    private fun checkClient(back: AMSDKResultCallBack<*>?): AMSDKNetworkCallClient? {
        val client: AMSDKNetworkCallClient? = networkClient
        if (client == null && back != null) {
            back.onError("", "no validate network client")
        }
        return client
    }

    override fun setAppointmentId(appointmentId: Long) {
        this.appointmentId = appointmentId
    }

    override fun muteMember(memberUuid: String?, mute: Boolean, back: AMSDKActionCallBack?) {
        // The flag goes through a string template, so the server receives "true" or "false".
        checkClient(back)?.request(
            "/conference/api/muteMeetingMember",
            mapOf(
                "member_uuid" to memberUuid,
                "appointment_id" to "$appointmentId",
                "status" to "$mute"
            ),
            DelegateMonitorActionCallBack("/conference/api/muteMeetingMember", back)
        )
    }

    override fun vmuteMember(memberUuid: String?, mute: Boolean, back: AMSDKActionCallBack?) {
        checkClient(back)?.request(
            "/conference/api/vmuteMeetingMember",
            mapOf(
                "member_uuid" to memberUuid,
                "appointment_id" to "$appointmentId",
                "status" to "$mute"
            ),
            DelegateMonitorActionCallBack("/conference/api/vmuteMeetingMember", back)
        )
    }

    override fun hangUpMember(client: AMSDKInternalMeetingClient, back: AMSDKActionCallBack?) {
        // MCU meetings use "ALL", others the two listed names. A missing meeting manager counts as
        // not MCU, because null == true is false.
        val type: String =
            if ((AMSDKInstanceHolder.meetingManager?.isMCU() == true)) "ALL" else "Saturn,FreeSWITCH"
        // The alias goes as member_id and the display name as member_uuid; a null user or alias is
        // sent as a null value.
        checkClient(back)?.request(
            "/conference/api/hangUpMeetingMember",
            mapOf(
                "member_id" to client.getUser()?.alias,
                "appointment_id" to appointmentId?.toString(),
                "member_uuid" to client.getDisplayName(),
                "type" to type
            ),
            DelegateMonitorActionCallBack("/conference/api/hangUpMeetingMember", back)
        )
    }

    override fun hangUpAll(owerUserId: String, back: AMSDKActionCallBack?) {
        // This request uses camelCase keys and the v2 path, and its type is a fixed code.
        checkClient(back)?.request(
            "/conference/api/v2/hangUpAll",
            mapOf(
                "appointmentId" to appointmentId?.toString(),
                "ownerId" to owerUserId,
                "type" to "3"
            ),
            DelegateMonitorActionCallBack("/conference/api/v2/hangUpAll", back)
        )
    }

    override fun callMember(client: AMSDKInternalMeetingClient, type: AMSDKCallType, back: AMSDKActionCallBack?) {
        var callType: String? = null
        var callNumber: String? = null
        // EXTENSION_PHONE dials the extension; every other call type falls through to the cell
        // phone number.
        if (type == AMSDKCallType.EXTENSION_PHONE) {
            callNumber = client.getUser()?.extensionPhone
            callType = "extension"
        } else {
            callNumber = client.getUser()?.cellPhone
            callType = "cellphone"
        }

        checkClient(back)?.request(
            "/conference/api/callMeetingMember",
            mapOf(
                "member_id" to client.getUser()?.alias,
                "callnumber" to callNumber,
                "appointment_id" to appointmentId?.toString(),
                "member_uuid" to client.getDisplayName(),
                "type" to callType
            ),
            DelegateMonitorActionCallBack("/conference/api/callMeetingMember", back)
        )
    }

    /**
     * 获取会议基础信息
     */
    override fun getMeetingInfo(
        meetingId: String,
        memberUuid: String,
        headers: Map<String, String?>?,
        callBack: AMSDKResultCallBack<AMSDKMeetingInfo>
    ) {
        // The headers map is passed as the request parameters, and the reply is handed back
        // unchanged, with errors reported first.
        checkClient(callBack)?.request(
            "/conference/api/meetingInfo",
            headers,
            DelegateMonitorCallBack("/conference/api/meetingInfo", callBack)
        )
    }

    override fun getDeviceMediaConfig(userId: String, back: AMSDKResultCallBack<String>?) {
        // Lower-cases, trims and turns spaces and hyphens into underscores, so brand "Foo Bar-9"
        // becomes "foo_bar_9" and the key becomes "android/foo_bar_9/<model>".
        val brand: String = Build.BRAND.lowercase(Locale.getDefault()).trim().replace(" ", "_").replace("-", "_")
        val model: String = Build.MODEL.lowercase(Locale.getDefault()).trim().replace(" ", "_").replace("-", "_")
        checkClient(back)?.request(
            "/conference/api/getClientConfig",
            mapOf(
                "model" to "android/$brand/$model",
                "version" to "1.0.0.4"
            ),
            object : AMSDKResultCallBack<String>() {
                override fun onSuccess(data: String?) {
                    var configStr: String? = null
                    try {
                        // A reply without mediaSDKConfig, or one whose parsing throws (the
                        // exception is swallowed), leaves configStr null.
                        configStr = JSON.parseObject(data).getString("mediaSDKConfig")
                    } catch (e: Exception) {
                    }
                    // The caller always gets success with a non-null string, empty when no config
                    // was found.
                    back?.onSuccess(configStr ?: "")
                }

                // Reports with this endpoint as url, then forwards the code and message unchanged.
                override fun onError(errCode: String, msg: String?) {
                    AMSDKMonitor.reportError(
                        "conference",
                        "apiError",
                        mapOf(
                            "errCode" to errCode,
                            "errMsg" to msg,
                            "url" to "/conference/api/getClientConfig"
                        )
                    )
                    back?.onError(errCode, msg)
                }
            }
        )
    }

    override fun getIceServerList(headers: Map<String, String?>?, callBack: AMSDKResultCallBack<List<AMRTCIceServer>>) {
        checkClient(callBack)?.request(
            "/conference/gbc/getIceServerList",
            headers,
            DelegateMonitorCallBack("/conference/gbc/getIceServerList", callBack)
        )
    }

    /**
     * Adapts a result callback to an action callback: reply data is dropped, and errors are
     * reported even when callBack is null.
     */
    private class DelegateMonitorActionCallBack(
        private val api: String,
        private val callBack: AMSDKActionCallBack?
    ) : AMSDKResultCallBack<Any>() {
        override fun onSuccess(data: Any?) {
            callBack?.onSuccess()
        }

        override fun onError(errCode: String, msg: String?) {
            AMSDKMonitor.reportError(
                "conference",
                "apiError",
                mapOf(
                    "errCode" to errCode,
                    "errMsg" to msg,
                    "url" to api
                )
            )
            // The action callback takes a single string, so code "500" and msg "timeout" become
            // one JSON object with those two fields.
            val errorMsg = jsonObject {
                put("code", errCode)
                put("msg", msg)
            }.toJSONString()
            callBack?.onError(errorMsg)
        }
    }

    /**
     * 负责监控api的调用
     */
    private class DelegateMonitorCallBack<T>(
        private val api: String,
        private val callBack: AMSDKResultCallBack<T>?
    ) : AMSDKResultCallBack<T>() {

        override fun onSuccess(data: T?) {
            callBack?.onSuccess(data)
        }

        /**
         * Reporting comes before forwarding, so the error is recorded even if the caller's handler
         * throws.
         */
        override fun onError(errCode: String, msg: String?) {
            AMSDKMonitor.reportError(
                "conference",
                "apiError",
                mapOf(
                    "errCode" to errCode,
                    "errMsg" to msg,
                    "url" to api
                )
            )
            callBack?.onError(errCode, msg)
        }
    }
}
