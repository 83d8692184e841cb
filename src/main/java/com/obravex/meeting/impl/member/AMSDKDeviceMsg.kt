/*
 * Carries one device state change for a meeting member, tagged with an AMSDKDeviceMsgType code and
 * an AMSDKInternalDeviceType code. It also holds the mute, video, talking, online, ringing and
 * network flags as they stand at that moment. Equality and hashing cover every constructor
 * property, and toString shows both type codes by name through the companion helper here and
 * AMSDKMeetingDevice.typeName.
 */
package com.obravex.meeting.impl.member

import com.obravex.meeting.api.AMSDKNetworkQuality
import com.obravex.meeting.api.AMSDKNetworkStatus
import com.obravex.meeting.api.member.AMSDKMeetingClient

// 入会、离会、mute、视频流激活等状态发生变化时发的消息
class AMSDKDeviceMsg(
    @AMSDKDeviceMsgType val msgType: Int,
    @AMSDKInternalDeviceType val deviceType: Int,
    var hasVideo: Boolean = false,
    val phoneNum: String? = "",
    val uuid: String?,
    var vmute: Boolean = false,
    var mute: Boolean = false,
    val streamReady: Boolean = false,
    var talking: Boolean = false,
    val updateOther: Boolean = true,
    var networkQuality: AMSDKNetworkQuality = AMSDKMeetingClient.defaultNetworkQuality(),
    var netStatus: AMSDKNetworkStatus = AMSDKNetworkStatus.NORMAL,
    var online : Boolean = false,
    var ringing : Boolean = false
) {

    /**
     * Compares all fourteen constructor properties; several are var, so changing one after the
     * message is stored in a hash-based collection leaves it filed under a stale hash.
     */
    override fun equals(other: Any?) : Boolean {
        if (this === other) return true
        if (other !is AMSDKDeviceMsg) return false
        return msgType == other.msgType
            && deviceType == other.deviceType
            && hasVideo == other.hasVideo
            && phoneNum == other.phoneNum
            && uuid == other.uuid
            && vmute == other.vmute
            && mute == other.mute
            && streamReady == other.streamReady
            && talking == other.talking
            && updateOther == other.updateOther
            && networkQuality == other.networkQuality
            && netStatus == other.netStatus
            && online == other.online
            && ringing == other.ringing
    }

    /**
     * Combines the same fields as equals, in constructor order, with multiplier 31; booleans count
     * as 1 or 0 and null strings as 0, so equal messages always hash equally.
     */
    override fun hashCode(): Int {
        var hash = msgType
        hash = hash * 31 + deviceType
        hash = hash * 31 + (if (hasVideo) 1 else 0)
        hash = hash * 31 + (phoneNum?.hashCode() ?: 0)
        hash = hash * 31 + (uuid?.hashCode() ?: 0)
        hash = hash * 31 + (if (vmute) 1 else 0)
        hash = hash * 31 + (if (mute) 1 else 0)
        hash = hash * 31 + (if (streamReady) 1 else 0)
        hash = hash * 31 + (if (talking) 1 else 0)
        hash = hash * 31 + (if (updateOther) 1 else 0)
        hash = hash * 31 + networkQuality.hashCode()
        hash = hash * 31 + netStatus.hashCode()
        hash = hash * 31 + (if (online) 1 else 0)
        hash = hash * 31 + (if (ringing) 1 else 0)
        return hash
    }

    /**
     * networkQuality and netStatus are left out of this text even though they take part in
     * equality.
     */
    override fun toString() =
        ("DeviceMsg{" + "msgType=" + typeName(msgType) + " deviceType=" + AMSDKMeetingDevice.typeName(deviceType) + " phoneNum=" + phoneNum + " uuid=" + uuid
            + " updateOther=" + updateOther
            + " vmute=" + vmute
            + " mute=" + mute
            + " hasVideo=" + hasVideo
            + " streamReady=" + streamReady
            + " talking=" + talking
            + " online=" + online
            + " ringing=" + ringing
            + '}')

    companion object {
        // Maps a message code to its constant name; any code outside 0 to 7, such as 9, gives
        // "INVALID_TYPE(9)".
        internal fun typeName(msgType: Int) = when (msgType) {
            AMSDKDeviceMsgType.ONLINE -> "ONLINE"
            AMSDKDeviceMsgType.OFFLINE -> "OFFLINE"
            AMSDKDeviceMsgType.MUTE -> "MUTE"
            AMSDKDeviceMsgType.VMUTE -> "VMUTE"
            AMSDKDeviceMsgType.TALKING -> "TALKING"
            AMSDKDeviceMsgType.STREAM_READY -> "STREAM_READY"
            AMSDKDeviceMsgType.RINGING -> "RINGING"
            AMSDKDeviceMsgType.NETWORK_QUALITY -> "NETWORK_QUALITY"
            else -> "INVALID_TYPE(" + msgType + ")"
        }
    }
}
