/*
 * Two-state mute intent; reversed() swaps MUTE and CANCEL_MUTE.
 */
package com.alibaba.alimeeting.uisdk

enum class GlobalMuteAudioIntent {
    MUTE,
    CANCEL_MUTE;

    fun reversed(): GlobalMuteAudioIntent {
        return if (this == MUTE) {
            CANCEL_MUTE
        } else MUTE
    }
}
