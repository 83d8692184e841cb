/*
 * One member or one room of a member list event; every field starts as null or 0, and toString
 * shows only the id, name, member type and call state.
 */
package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.utils.AMSDKProguardKeep

/**
 * A member or room of a member list event.
 */
class AMSDKUserState : AMSDKProguardKeep {
    var memberUUID: String? = null
    var displayName: String? = null
    /**
     * Compared with AMSDKMemberType.innerCode: 1 inner member, 2 meeting room, 3 outer member; 0
     * until set.
     */
    var memberType: Int = 0
    var roomType: Int = 0
    var roomId: String? = null
    var empId: String? = null
    var screenCode: String? = null
    var extensionPhone: String? = null
    var cellphone: String? = null
    var email: String? = null
    var deptName: String? = null
    var deptNameSplit: String? = null
    var userAvatarUrl: String? = null
    var jobDesc: String? = null
    var callState: AMSDKCallState? = null
    @Transient
    var originalJsonStr: String? = null

    override fun toString(): String {
        return "AMSDKUserState(memberUUID=$memberUUID, displayName=$displayName, memberType=$memberType, callState=$callState)"
    }
}
