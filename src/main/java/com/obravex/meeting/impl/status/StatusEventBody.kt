package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.utils.AMSDKProguardKeep

/**
 * A status event pushed on the message channel: {"body": AMSDKStateResponse}.
 */
class StatusEventBody : AMSDKProguardKeep {
    var body: AMSDKStateResponse? = null
}
