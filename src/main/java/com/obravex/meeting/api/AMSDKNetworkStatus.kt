/*
 * State of the network link: normal, weak or disconnected.
 */
package com.obravex.meeting.api

enum class AMSDKNetworkStatus {
    NORMAL,
    WEAK,
    DISCONNECT
}
