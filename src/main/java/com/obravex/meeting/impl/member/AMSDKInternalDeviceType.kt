/*
 * Names the three internal device kinds, codes 0 to 2; being source-retained, it serves only as a
 * compile-time marker.
 */
package com.obravex.meeting.impl.member

@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.LOCAL_VARIABLE
)
annotation class AMSDKInternalDeviceType {
    companion object {
        const val SATURN = 0
        const val FREESWITCH = 1
        const val MCU = 2
    }
}
