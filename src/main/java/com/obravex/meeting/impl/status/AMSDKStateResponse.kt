package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.utils.AMSDKProguardKeep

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
