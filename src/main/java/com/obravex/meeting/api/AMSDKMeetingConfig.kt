/*
 * Collects the settings for joining a meeting through a fluent builder and flattens them into a
 * map keyed by strings, the form that AMSDKMeetingManager.joinMeeting takes. The context and
 * meeting uuid come in through the constructor. Each with-method stores one value and returns the
 * same builder for chaining, and build checks the required values before it copies the fields into
 * the map. Flags are on by default for secure transport, speaker, video support, camera and
 * receiving video, and off for muting audio and the AEC dump.
 */
package com.obravex.meeting.api

import android.content.Context
import android.text.TextUtils
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.api.render.AMSDKEglBase

object AMSDKMeetingConfig {
    /**
     * The builder keeps its state across calls, so it can build again after more with-calls
     * without changing maps that were returned earlier.
     */
    class Builder constructor(private val appContext: Context, private val meetingUuid: String) {

        private var userId: String? = null
        private var clientAppId: String? = null
        private var memberUuid: String? = null
        private var eglBase: AMSDKEglBase? = null
        private var meetingToken: String? = null
        private var meetingDomain: String? = null
        private var secureTransport = true
        private var speakerEnabled = true
        private var supportVideo = true
        private var cameraOpen = true
        private var receiveVideo = true

        private var aecDumpEnabled: Boolean = false
        private var aecDumpFileLimitSize: Int = -1
        private var aecDumpFilePath: String? = null

        private var loggerPrinter: AMSDKLoggerPrinter? = null

        private var clientType: String? = null
        /**
         * Each with-method overwrites the value set before it, so the last call before build wins.
         */
        fun withMemberUuid(memberUuid: String): Builder {
            this.memberUuid = memberUuid
            return this
        }

        fun withUserId(userId: String): Builder {
            this.userId = userId
            return this
        }

        fun withClientAppId(clientAppId: String): Builder {
            this.clientAppId = clientAppId
            return this
        }

        fun withSpeakerEnabled(speakerEnabled: Boolean): Builder {
            this.speakerEnabled = speakerEnabled
            return this
        }

        fun withCameraOpen(cameraOpen: Boolean): Builder {
            this.cameraOpen = cameraOpen
            return this
        }

        fun withMuteAudio(muteAudio: Boolean): Builder {
            this.muteAudio = muteAudio
            return this
        }

        fun withMeetingToken(meetingToken: String): Builder {
            this.meetingToken = meetingToken
            return this
        }

        fun withSupportVideo(supportVideo: Boolean): Builder {
            this.supportVideo = supportVideo
            return this
        }

        fun withMeetingDomain(meetingDomain: String): Builder {
            this.meetingDomain = meetingDomain
            return this
        }

        fun withEglBase(eglBase: AMSDKEglBase): Builder {
            this.eglBase = eglBase
            return this
        }

        fun withSecureTransport(secureTransport: Boolean): Builder {
            this.secureTransport = secureTransport
            return this
        }

        /**
         * Although it is declared after the methods that set it, it is still set to false when the
         * builder is constructed, before any with-call can run.
         */
        private var muteAudio = false

        fun build(): Map<String, *> {
            // This check runs first, so a builder made with an empty meeting uuid throws before
            // eglBase is checked. Kotlin's types already rule out null.
            if (TextUtils.isEmpty(meetingUuid)) {
                throw IllegalArgumentException("meetingUuid is empty, you should set your meetingId first")
            }
            // eglBase is the only value set through a with-method that build requires. Any other
            // value left unset goes in as null or as its default.
            if (eglBase == null) {
                throw IllegalArgumentException("you should set your elgBase first")
            }
            // Each build returns a map of its own.
            val params = HashMap<String, Any?>()
            // Every key is written even when its value is null, so a reader finds the key with a
            // null value rather than no key at all.
            params["appContext"] = appContext
            params["userId"] = userId
            params["eglBase"] = eglBase
            params["meetingUuid"] = meetingUuid
            params["memberUuid"] = memberUuid
            params["meetingToken"] = meetingToken
            params["meetingDomain"] = meetingDomain
            params["speakerEnabled"] = speakerEnabled
            params["cameraOpen"] = cameraOpen
            params["supportVideo"] = supportVideo
            params["receiveVideo"] = receiveVideo;
            params["aecDumpEnabled"] = aecDumpEnabled;
            params["aecDumpFileLimitSize"] = aecDumpFileLimitSize;
            params["aecDumpFilePath"] = aecDumpFilePath;

            params["clientAppId"] = clientAppId
            params["loggerPrinter"] = loggerPrinter
            params["muteAudio"] = muteAudio
            // Only this key starts with a capital letter, so lookups must use ClientType exactly.
            params["ClientType"] = clientType
            params["secureTransport"] = secureTransport
            return params
        }
    }
}
