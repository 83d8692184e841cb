/*
 * Six int flags of a member's call state, each 0 (unset) until filled from JSON; toString prints
 * all six.
 */
package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.utils.AMSDKProguardKeep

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
