package com.alibaba.alimeeting.uisdk

/**
 * The output the meeting audio plays on.
 */
enum class AudioDeviceType {
    SPEAKER_PHONE,
    EARPIECE,
    BLUETOOTH,
    WIRED_HEADSET
}
