package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.utils.AMSDKProguardKeep

/**
 * A status event pushed on the message channel: {"body": AMSDKStateResponse}.
 */
class StatusEventBody : AMSDKProguardKeep {
    var body: AMSDKStateResponse? = null
}

/**
 * One status event. eventId selects the kind (see AMSDKBaseClientMessageBridge); member events name
 * the member and its call state, list events carry every member and room as JSON text.
 */
class AMSDKStateResponse : AMSDKProguardKeep {
    var eventId: Int = -1
    var memberUUID: String? = null
    var newUUID: String? = null
    var memberSource: String? = null
    var callNumber: String? = null
    var callState: AMSDKCallState? = null
    var memberList: List<String>? = null
    var roomList: List<String>? = null
    @Transient
    var memberListItems: List<AMSDKUserState>? = null
    @Transient
    var roomListItems: List<AMSDKUserState>? = null

    override fun toString(): String {
        return "AMSDKStateResponse(eventId=$eventId, memberUUID=$memberUUID, memberSource=$memberSource, callState=$callState)"
    }
}

/**
 * Call state flags of a member; 1 means set.
 */
class AMSDKCallState : AMSDKProguardKeep {
    var online: Int = 0
    var hasVideo: Int = 0
    var mute: Int = 0
    var vmute: Int = 0
    var talking: Int = 0
    var ringing: Int = 0

    override fun toString(): String {
        return "CallState(online=$online, video=$hasVideo, mute=$mute, vmute=$vmute, talking=$talking, ringing=$ringing)"
    }
}

/**
 * A member or room of a member list event.
 */
class AMSDKUserState : AMSDKProguardKeep {
    var memberUUID: String? = null
    var displayName: String? = null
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
