package com.obravex.meeting.impl.status

import com.obravex.meeting.impl.utils.AMSDKProguardKeep

/**
 * A frame received on the message channel. A reply repeats the requestId of its request and
 * carries responseCode; a pushed event has no pending requestId. The payload is in data, or in
 * body.
 */
class AMSDKWSMessageResponse : AMSDKProguardKeep {
    var requestId: String? = null
    var responseCode: Int = 0
    var responseMsg: String? = null
    var data: String? = null
    var body: String? = null
}
