package com.obravex.meeting.api.render

import com.obravex.mediasdk.render.AMRTCRenderView

/**
 * SDK提供的对外的View的封装
 */
interface AMSDKVideoCanvas : AMRTCRenderView {
}
