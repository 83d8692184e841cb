/*
 * A surface-based render view usable as an SDK video canvas. It is set up once through init with a
 * shared EGL base and optional event listener, takes scaling types in SDK terms and maps them to
 * the renderer's, and on release detaches the listener.
 */
package com.obravex.meeting.api.render

import android.content.Context
import android.util.AttributeSet
import com.obravex.mediasdk.render.AMRTCSurfaceRenderView
import org.webrtc.EglBase
import org.webrtc.RendererCommon

class AMSDKSurfaceRenderView : AMRTCSurfaceRenderView, AMSDKVideoCanvas {

    /**
     * Public and settable; release does not reset it, so init after release does nothing.
     */
    var initialized: Boolean = false
    private var eventsDelegate : AMSDKRendererEventsDelegate? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @Synchronized
    fun init(eglBase: AMSDKEglBase) {
        init(eglBase, null)
    }

    @Synchronized
    fun init(eglBase: AMSDKEglBase, rendererEvents: AMSDKRendererEvents?) {
        // Only the first init takes effect; later calls with another base or listener are ignored.
        if (!initialized) {
            initialized = true
            eventsDelegate = if (rendererEvents == null) null else AMSDKRendererEventsDelegate(rendererEvents)
            // Any null link in this chain yields a null context, which is still passed on.
            val eglBaseContext: EglBase.Context? = eglBase.eglBase?.getWebrtcEglBase()?.getEglBaseContext()
            init(eglBaseContext, eventsDelegate)
        }
    }

    fun setScalingType(scalingType: AMSDKScalingType) {
        setScalingType(transScalingType(scalingType))
    }

    fun setScalingType(scalingTypeMatchOrientation: AMSDKScalingType, scalingTypeMismatchOrientation: AMSDKScalingType) {
        setScalingType(transScalingType(scalingTypeMatchOrientation), transScalingType(scalingTypeMismatchOrientation))
    }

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
