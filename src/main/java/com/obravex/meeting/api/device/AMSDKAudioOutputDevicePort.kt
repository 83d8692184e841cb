package com.obravex.meeting.api.device

/**
 * The built-in output an audio device plays on: the earpiece receiver or the loudspeaker.
 */
enum class AMSDKAudioOutputDevicePort {
    UNSPECIFIED,
    RECEIVER,
    SPEAKER
}
