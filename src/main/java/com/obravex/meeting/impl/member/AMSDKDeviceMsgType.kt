/*
 * Lists the device message codes 0 to 7 used as AMSDKDeviceMsg.msgType; with SOURCE retention the
 * annotation serves only as a compile-time marker and leaves nothing at runtime.
 */
package com.obravex.meeting.impl.member

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.LOCAL_VARIABLE
)

annotation class AMSDKDeviceMsgType {
    companion object {
        const val STREAM_READY = 5
        const val ONLINE = 0
        const val OFFLINE = 1
        const val MUTE = 2
        const val VMUTE = 3
        const val TALKING = 4
        const val RINGING = 6
        const val NETWORK_QUALITY = 7
    }
}
