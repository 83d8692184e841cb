/*
 * Bridge variant that adds nothing to the base bridge except its log tag,
 * "AMSDKInternalWSMessage".
 */
package com.obravex.meeting.impl.status

internal class AMSDKInternalClientMessageBridgeImpl(
    msgChannel: AMSDKMessageChannel,
    appointmentId: Long,
    observer: AMSDKClientMessageObserver?
) : AMSDKBaseClientMessageBridge(msgChannel, appointmentId, observer) {

    override val logTag: String
        get() = "AMSDKInternalWSMessage"
}
