/*
 * Holds one meeting member's profile: a required uuid, member type and room type, plus optional
 * contact, organization, mute and extra fields. The companion turns the AMSDK_TYPE_* event codes
 * into readable labels.
 */
package com.obravex.meeting.impl.member

import com.obravex.meeting.impl.AMSDKMemberType

internal class AMSDKUserMsg(
    val uuid: String,
    val displayName: String? = "",
    val memberType: AMSDKMemberType,
    val roomType: String,
    val nickname: String? = "",
    val avatarUrl: String? = "",
    val extensionPhone: String = "",
    val cellPhone: String = "",
    val organization: String? = "",
    val department: String? = "",
    val muted: Boolean = false,
    val sipAddress: String? = null,
    val email: String? = null,
    val jobTitle: String? = null,
    val location: String? = null,
    val remark: String? = null,
    val extra: String? = ""
) {
    /**
     * Prints only the identity and type fields, so phone numbers, email and other contact details
     * stay out of log output.
     */
    override fun toString(): String {
        return "AMSDKUserMsg(uuid='$uuid', displayName=$displayName, memberType=$memberType, roomType=$roomType)"
    }

    companion object {

        /**
         * Unknown codes still get a label, e.g. 3 gives "REMOVE_MEMBER" while 9 gives
         * "INVALID_TYPE(9)".
         */
        fun getTypeName(type: Int) =
            when (type) {
                AMSDK_TYPE_INIT -> "INIT"
                AMSDK_TYPE_KICK -> "KICK"
                AMSDK_TYPE_ADD_MEMBER -> "ADD_MEMBER"
                AMSDK_TYPE_REMOVE_MEMBER -> "REMOVE_MEMBER"
                AMSDK_TYPE_MAIN_SPEAKER_CHANGE -> "MAIN_SPEAKER_CHANGE"
                AMSDK_TYPE_RINGING -> "RINGING"
                else -> "INVALID_TYPE($type)"
            }
    }
}
