/*
 * Extends the public meeting client with internal accessors through which SDK code attaches a
 * user, applies device messages, toggles audio, video, stream readiness and online state, binds a
 * media stream and closes the client.
 */
package com.obravex.meeting.impl.member

import com.obravex.mediasdk.stream.AMRTCMediaStream
import com.obravex.meeting.api.member.AMSDKMeetingClient

interface AMSDKInternalMeetingClient : AMSDKMeetingClient {
    fun setUser(user : AMSDKUser)
    fun setDeviceMsg(deviceMsg: AMSDKDeviceMsg)
    fun getUser() : AMSDKUser?
    fun setAudioEnabled(enabled: Boolean)
    fun getUuid() : String
    fun setVideoEnabled(enabled: Boolean)
    fun setMediaStream(stream: AMRTCMediaStream?)
    fun getMediaStream() : AMRTCMediaStream?
    fun setStreamReady(ready: Boolean)
    fun setOnline(online: Boolean)
    fun close()
}
