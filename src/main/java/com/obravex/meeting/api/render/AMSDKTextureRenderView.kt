/*
 * A texture-based render view usable as an SDK video canvas, following the same once-only init,
 * scaling translation and release steps as the surface view, but handing the wrapped EGL base
 * itself to the renderer rather than its context.
 */
package com.obravex.meeting.api.render

import android.content.Context
import android.util.AttributeSet
import com.obravex.mediasdk.render.AMRTCTextureRenderView
import org.webrtc.RendererCommon

class AMSDKTextureRenderView: AMRTCTextureRenderView, AMSDKVideoCanvas {
    private var eventsDelegate : AMSDKRendererEventsDelegate? = null
    private var initialized : Boolean = false

    constructor(context: Context): this(context, null, 0, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, null)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, null)
    constructor(context: Context, eglContextName: String?) : this(context, null, 0, eglContextName)
    /**
     * Every other constructor delegates here, defaulting defStyle to 0 and eglContextName to null.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0, eglContextName: String? = null) : super(context, attrs, defStyle, eglContextName)

    @Synchronized
    fun init(eglBase: AMSDKEglBase) {
        // The cast gives null an explicit listener type so the call resolves to the two-argument
        // init below.
        init(eglBase, null as AMSDKRendererEvents?)
    }

    @Synchronized
    fun init(eglBase: AMSDKEglBase, rendererEvents: AMSDKRendererEvents?) {
        if (!initialized) {
            initialized = true
            // With no listener, no delegate is made and null goes to the renderer.
            eventsDelegate = if (rendererEvents == null) null else AMSDKRendererEventsDelegate(rendererEvents)
            init(eglBase.eglBase, eventsDelegate)
        }
    }

    fun setScalingType(scalingType: AMSDKScalingType) {
        setScalingType(transScalingType(scalingType))
    }

    fun setScalingType(scalingTypeMatchOrientation: AMSDKScalingType, scalingTypeMismatchOrientation: AMSDKScalingType) {
        setScalingType(transScalingType(scalingTypeMatchOrientation), transScalingType(scalingTypeMismatchOrientation))
    }

    /**
     * Each SDK scaling type maps to the renderer type of the same name; the when is exhaustive
     * over the enum.
     */
    private fun transScalingType(type: AMSDKScalingType) : RendererCommon.ScalingType {
        return when (type) {
            AMSDKScalingType.SCALE_ASPECT_FIT -> RendererCommon.ScalingType.SCALE_ASPECT_FIT
            AMSDKScalingType.SCALE_ASPECT_FILL -> RendererCommon.ScalingType.SCALE_ASPECT_FILL
            AMSDKScalingType.SCALE_ASPECT_BALANCED -> RendererCommon.ScalingType.SCALE_ASPECT_BALANCED
        }
    }

    override fun release() {
        super.release()
        eventsDelegate?.clearListener()
    }
}
