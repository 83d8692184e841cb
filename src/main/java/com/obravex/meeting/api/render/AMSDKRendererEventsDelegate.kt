/*
 * Adapts the media renderer's event interface to an SDK listener, forwarding each event while one
 * is set.
 */
package com.obravex.meeting.api.render

import com.obravex.mediasdk.render.AMRTCRenderEvents

class AMSDKRendererEventsDelegate(private var listener: AMSDKRendererEvents?) : AMRTCRenderEvents {

    /**
     * Afterwards both events are silently dropped.
     */
    fun clearListener() {
        listener = null
    }

    override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
        listener?.onFrameResolutionChanged(videoWidth, videoHeight, rotation)
    }

    override fun onFirstFrameRendered() {
        listener?.onFirstFrameRendered()
    }
}
