/*
 * Keeps one AMSDKTextureRenderView inside a ViewGroup for each bound participant and uses the
 * holder's tag to remember who is bound. bindParticipant reuses a renderer already in the holder
 * or creates a new one. isParticipantChanged lets callers skip rebinding the same participant.
 * releaseBoundParticipant detaches the canvas, releases the renderer and empties the holder.
 */
package com.alibaba.alimeeting.uisdk

import android.view.View
import android.view.ViewGroup
import com.alibaba.alimeeting.uisdk.model.Participant
import com.obravex.meeting.api.render.AMSDKEglBase
import com.obravex.meeting.api.render.AMSDKScalingType
import com.obravex.meeting.api.render.AMSDKTextureRenderView

object ParticipantVideoHolderHelper {
    fun bindParticipant(holder: ViewGroup, participant: Participant?, eglBase: AMSDKEglBase) {
        val renderer = findRenderView(holder) ?: createRenderView(eglBase)
        attachRenderView(renderer, holder)
        // A null participant still leaves a renderer attached, but no canvas is set and the old
        // tag is kept.
        if (participant != null) {
            participant.setVideoCanvas(renderer)
            holder.tag = participant
        }
    }

    private fun attachRenderView(renderer: AMSDKTextureRenderView, holder: ViewGroup) {
        // The renderer is added only to an empty holder, so a reused renderer is never added
        // twice.
        if (holder.childCount == 0) {
            renderer.id = R.id.meeting_light_texture_view
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            holder.addView(renderer, layoutParams)
            renderer.visibility = View.VISIBLE
        }
    }

    fun isParticipantChanged(holder: ViewGroup, participant: Participant?): Boolean {
        val existing = holder.tag
        // Uses equals, so a null participant compared with an empty tag counts as unchanged.
        return existing != participant
    }

    fun releaseBoundParticipant(holder: ViewGroup) {
        val existing = holder.tag
        // When no Participant was bound, the children are kept and only the tag is cleared.
        if (existing is Participant) {
            val renderer = findRenderView(holder)
            existing.removeVideoCanvas(renderer)
            renderer?.release()

            holder.removeAllViews()
        }
        holder.tag = null
    }

    private fun findRenderView(holder: ViewGroup): AMSDKTextureRenderView? {
        // Only a holder with exactly one child, and that child a texture view, yields a renderer.
        return if (holder.childCount == 1) {
            holder.getChildAt(0) as? AMSDKTextureRenderView
        } else null
    }

    private fun createRenderView(eglBase: AMSDKEglBase): AMSDKTextureRenderView {
        // Throws if AliMeetingUIManager.appContext has not been set.
        val context = AliMeetingUIManager.appContext!!
        val renderer = AMSDKTextureRenderView(context)
        renderer.init(eglBase)
        renderer.setMirror(true)
        renderer.setScalingType(AMSDKScalingType.SCALE_ASPECT_FILL, AMSDKScalingType.SCALE_ASPECT_FIT)
        return renderer
    }
}
