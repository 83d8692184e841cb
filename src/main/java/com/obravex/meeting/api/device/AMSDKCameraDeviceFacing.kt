/*
 * Which way a camera points: front, back, or left unspecified.
 */
package com.obravex.meeting.api.device

enum class AMSDKCameraDeviceFacing {
    UNSPECIFIED,
    FACING_FRONT,
    FACING_BACK
}
