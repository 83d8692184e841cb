/*
 * Kind of media device: a camera as video input, or audio output.
 */
package com.obravex.meeting.api.device

enum class AMSDKMediaDeviceType {
    TYPE_VIDEO_INPUT,
    TYPE_AUDIO_OUTPUT
}
