/*
 * Listener for first-frame rendering and changes of frame size or rotation.
 */
package com.obravex.meeting.api.render

interface AMSDKRendererEvents {
    fun onFirstFrameRendered()
    fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int)
}
