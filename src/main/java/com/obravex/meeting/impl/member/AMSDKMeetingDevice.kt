/*
 * Describes one device a member is joined with and offers static helpers that classify a media
 * stream by its label. Identity rests only on deviceType and phoneNum, so two records that differ
 * in mute or video state still count as equal.
 */
package com.obravex.meeting.impl.member

import kotlin.jvm.JvmStatic

data class AMSDKMeetingDevice(
    @AMSDKInternalDeviceType
    var deviceType: Int,
    var hasVideo: Boolean = false,
    var phoneNum: String? = "",
    var vmute: Boolean = false,
    var mute: Boolean = false,
    var streamReady: Boolean = false,
    var isTalking: Boolean = false
) {
    companion object {
        internal fun typeName(type: Int) = when (type) {
            AMSDKInternalDeviceType.SATURN -> "SATURN"
            AMSDKInternalDeviceType.FREESWITCH -> "FreeSWITCH"
            AMSDKInternalDeviceType.MCU -> "MCU"
            else -> "UNKNOWN($type)"
        }

        @JvmStatic
        fun isSharedStream(streamLabel : String?) : Boolean {
            return isContentStream(streamLabel) || isScreenShare(streamLabel) || isFreeSwitch(streamLabel)
        }

        @JvmStatic
        fun isContentStream(streamLabel: String?) : Boolean {
            return streamLabel == "content"
        }

        @JvmStatic
        fun isScreenShare(streamLabel: String?) : Boolean {
            // Also true for "content", so a content stream counts as a screen share as well; any
            // label starting with "screen" qualifies too.
            return !streamLabel.isNullOrEmpty() && (streamLabel.startsWith("screen") || streamLabel == "content")
        }

        @JvmStatic
        fun isFreeSwitch(streamLabel: String?) : Boolean {
            // Matches "freeswitch" in any letter case; null or empty gives false.
            return if (streamLabel.isNullOrEmpty()) {
                false
            } else (streamLabel.equals("freeswitch", ignoreCase = true))
        }
    }

    /**
     * Replaces the data class equality so the mutable state flags are ignored; hashCode below uses
     * the same two fields to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AMSDKMeetingDevice) return false
        if (deviceType != other.deviceType) return false
        return phoneNum == other.phoneNum
    }

    override fun hashCode(): Int {
        return deviceType.hashCode() * 31 + (phoneNum?.hashCode() ?: 0)
    }
}
